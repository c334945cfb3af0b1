package com.sydato.android.persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Pair
import com.sydato.android.migration.Migration
import com.sydato.android.migration.MigratorOpenHelper
import com.sydato.android.migration.RawSqlMigration
import com.sydato.persistence.Persistence
import com.sydato.persistence.guide.DaoSession
import org.greenrobot.greendao.database.StandardDatabase

/**
 * One guide's SQLite database, named by the guide's product identifier (its id). The schema is
 * built by replaying MIGRATIONS; open also registers the guide's greenDAO session in Persistence.
 */
class GuidebookDBAdapter(private val context: Context, private val productIdentifier: String) {

    lateinit var database: SQLiteDatabase
        private set

    fun open(): GuidebookDBAdapter {
        database = MigratorOpenHelper(context, "guide_$productIdentifier.db", MIGRATIONS).writableDatabase
        Persistence.GUIDE_SESSION[productIdentifier] = DaoSession(StandardDatabase(database))
        return this
    }

    /**
     * POI category titles by category id.
     */
    fun getCategoryTitles(): HashMap<String, String> {
        val titles = HashMap<String, String>()
        database.rawQuery("SELECT id, name FROM guide_poi_category", null).use {
            while (it.moveToNext()) titles[it.getString(0)] = it.getString(1)
        }
        return titles
    }

    /**
     * Each track as (track id, (title, colour)); the colour is "" when the track has none.
     */
    fun getTrackTitleColors(): ArrayList<Pair<String, Pair<String, String>>> {
        val tracks = ArrayList<Pair<String, Pair<String, String>>>()
        database.rawQuery("SELECT id, name, COALESCE(color, '') FROM guide_track ORDER BY id", null).use {
            while (it.moveToNext()) tracks.add(Pair(it.getString(0), Pair(it.getString(1), it.getString(2))))
        }
        return tracks
    }

    /**
     * Events and POIs whose name, description or location hold every word of the query as a
     * prefix, with columns type, name, snippet (the match marked <b>..</b>), catOrTrack (the
     * "|"-joined track ids of an event, "" for none; the category ids of a POI, null for none),
     * obj_id, location, label, startTime, endTime and allday. gmaps keeps POIs only; sort orders
     * by type and name; prepopulate lists everything for a query without words, which otherwise
     * gives no rows.
     */
    fun newSearch(sort: Boolean, query: String, gmaps: Boolean, prepopulate: Boolean): Cursor? {
        val terms = WORD.findAll(query).joinToString(" ") { it.value + "*" }
        val conditions = ArrayList<String>()
        if (terms.isEmpty() && !prepopulate) conditions.add("0")
        if (terms.isNotEmpty()) conditions.add("search_index MATCH ?")
        if (gmaps) conditions.add("search_index.type = 'poi'")
        val snippet = if (terms.isEmpty()) "''" else "snippet(search_index, '<b>', '</b>', '<b>...</b>', -1, 12)"
        val sql = """
            SELECT search_index.type AS type, search_index.name AS name, $snippet AS snippet,
                CASE search_index.type
                    WHEN 'event' THEN COALESCE((SELECT group_concat(track_id, '|') FROM guide_event_track WHERE event_id = search_index.obj_id), '')
                    ELSE (SELECT group_concat(poi_category_id, '|') FROM guide_poi_category_lookup WHERE poi_id = search_index.obj_id)
                END AS catOrTrack,
                search_index.obj_id AS obj_id, search_index.location AS location, guide_poi.label AS label,
                guide_event.start_time AS startTime, guide_event.end_time AS endTime, guide_event.all_day AS allday
            FROM search_index
            LEFT JOIN guide_event ON search_index.type = 'event' AND guide_event.id = search_index.obj_id
            LEFT JOIN guide_poi ON search_index.type = 'poi' AND guide_poi.id = search_index.obj_id
            ${if (conditions.isEmpty()) "" else "WHERE " + conditions.joinToString(" AND ")}
            ${if (sort) "ORDER BY search_index.type, search_index.name COLLATE NOCASE" else ""}
        """
        val cursor = database.rawQuery(sql, if (terms.isEmpty()) null else arrayOf(terms))
        // The caller reads the current row before moving, so the cursor starts on the first row.
        cursor.moveToFirst()
        return cursor
    }

    companion object {
        private val WORD = Regex("[\\p{L}\\p{N}]+")

        /**
         * The guide database's schema; append new steps, never change a shipped one. Times are
         * the guide's local time, yyyy-MM-ddTHH:mm.
         */
        @JvmField
        val MIGRATIONS: Array<Migration> = arrayOf(
            RawSqlMigration(
                """
                CREATE TABLE guide_event (id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT,
                    location TEXT, start_time TEXT NOT NULL, end_time TEXT, all_day INTEGER NOT NULL DEFAULT 0,
                    registration_required INTEGER NOT NULL DEFAULT 0, capacity INTEGER,
                    registered_count INTEGER NOT NULL DEFAULT 0, waitlist INTEGER NOT NULL DEFAULT 0,
                    ad_hoc INTEGER NOT NULL DEFAULT 0);
                CREATE TABLE guide_track (id INTEGER PRIMARY KEY, name TEXT NOT NULL, color TEXT);
                CREATE TABLE guide_event_track (event_id INTEGER NOT NULL, track_id INTEGER NOT NULL,
                    PRIMARY KEY (event_id, track_id));
                CREATE TABLE guide_poi (id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT, location TEXT, label TEXT);
                CREATE TABLE guide_poi_category (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
                CREATE TABLE guide_poi_category_lookup (id INTEGER PRIMARY KEY, poi_id INTEGER NOT NULL,
                    poi_category_id INTEGER NOT NULL);
                CREATE TABLE guide_menu_item (id INTEGER PRIMARY KEY, name TEXT, purpose TEXT, url TEXT, rank INTEGER NOT NULL DEFAULT 0);
                CREATE TABLE gated_content (content_type TEXT NOT NULL, content_id TEXT NOT NULL, attendee_id TEXT NOT NULL);
                CREATE VIRTUAL TABLE search_index USING fts4(type, obj_id, name, description, location,
                    notindexed=type, notindexed=obj_id);
                CREATE TRIGGER guide_event_search AFTER INSERT ON guide_event BEGIN INSERT INTO search_index (type, obj_id, name, description, location) VALUES ('event', new.id, new.name, new.description, new.location); END;
                CREATE TRIGGER guide_poi_search AFTER INSERT ON guide_poi BEGIN INSERT INTO search_index (type, obj_id, name, description, location) VALUES ('poi', new.id, new.name, new.description, new.location); END;
                """.trimIndent()
            )
        )
    }
}

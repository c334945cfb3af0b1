/*
 * Checks that MigratorOpenHelper takes the database version from the number of RawSqlMigration
 * scripts it gets. On create it runs every script; on upgrade it runs only those past the stored
 * version. The scripts also test how statements are split: a leading SQL comment, a semicolon
 * inside a string literal, and a trigger body that holds its own semicolon.
 */
package com.sydato.android.migration

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigratorOpenHelperTest {

    /**
     * The quoted 'semi; colon' must reach the table whole, so the split must not break at a
     * semicolon inside quotes.
     */
    private val first = RawSqlMigration("""
        -- the first schema
        CREATE TABLE note (id INTEGER PRIMARY KEY, text TEXT);
        INSERT INTO note (text) VALUES ('semi; colon');
    """.trimIndent())
    private val second = RawSqlMigration("ALTER TABLE note ADD COLUMN pinned INTEGER DEFAULT 0; INSERT INTO note (text, pinned) VALUES ('two', 1);")
    /**
     * The trigger body ends its inner INSERT with a semicolon before END. Inserting into tag then
     * fires the trigger, which adds one more note row.
     */
    private val third = RawSqlMigration("""
        CREATE TABLE tag (name TEXT); CREATE TRIGGER tag_note AFTER INSERT ON tag
        BEGIN INSERT INTO note (text) VALUES (new.name); END; INSERT INTO tag VALUES ('new');
    """.trimIndent())

    @Test
    fun createReplaysEveryMigrationAndUpgradeRunsOnlyTheNewOnes() {
        val context = RuntimeEnvironment.getApplication()
        // A new file with two scripts gives version 2 and two notes, one from each script.
        MigratorOpenHelper(context, "notes.db", arrayOf(first, second)).writableDatabase.use { db ->
            assertEquals(2, db.version)
            db.rawQuery("SELECT text, pinned FROM note ORDER BY id", null).use {
                assertEquals(2, it.count)
                it.moveToFirst()
                assertEquals("semi; colon", it.getString(0))
            }
        }

        // Reopening the same file with three scripts runs only the third. That gives 2 earlier
        // notes + 1 from the trigger = 3, plus the one tag row.
        MigratorOpenHelper(context, "notes.db", arrayOf(first, second, third)).writableDatabase.use { db ->
            assertEquals(3, db.version)
            db.rawQuery("SELECT count(*) FROM note", null).use { it.moveToFirst(); assertEquals(3, it.getInt(0)) }
            db.rawQuery("SELECT name FROM tag", null).use { it.moveToFirst(); assertEquals("new", it.getString(0)) }
        }
    }
}

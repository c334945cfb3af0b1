/*
 * Searches a guide's local database and an online live-search service, then groups and renders the
 * results for a list. doMySearch runs the local query on a new thread, buckets events by track and
 * POIs by category or name under divider keys in first-seen order, and keeps only POIs that pass
 * the gated-feature check. It then launches a coroutine that appends online results and posts a
 * message to a SearchHandler. That handler drops superseded searches through the shared
 * cancelSearch map, publishes the results with a new SearchAdapter and forwards the message to the
 * caller's handler; setGuide must be called before any of this.
 */
package com.sydato.android.persistence

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.attendance.util.RegisterUserManager
import com.sydato.android.model.Event
import com.sydato.android.model.GBObject
import com.sydato.android.model.POI
import com.sydato.android.rest.api.GuideContentSearchAPI
import com.sydato.persistence.BaseSessionState
import com.sydato.persistence.GatedFeaturePersistence
import com.sydato.persistence.Persistence
import com.sydato.persistence.guide.GuideMenuItem
import com.sydato.persistence.guide.GuidePoiCategoryLookupDao
import com.sydato.persistence.guide.GuideUtil
import com.sydato.persistence.guideset.guide.GuideSummary
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.util.DateUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.await

/**
 * One instance serves repeated searches: each doMySearch call takes a new id from searchIdCounter,
 * and allSearchResults, numEvents, numPOIs and newSearchAdapter hold the latest published results
 * once the handler has run.
 */
class GBSearchAdapter {

    internal lateinit var mAdapter: GuidebookDBAdapter
    var numEvents: Int = 0
    var numPOIs: Int = 0
    var scheme: Int = 0
    /**
     * Replaced with a fresh adapter each time a search completes; null until the first search
     * finishes.
     */
    var newSearchAdapter: SearchAdapter? = null
    private val header: View
    /**
     * The caller's handler from the latest doMySearch call; SearchHandler forwards its completion
     * message here with an unchecked dereference, so it must not be null when a search finishes.
     */
    private var handler: Handler? = null

    /**
     * True only when the secondary constructor receives MAP_THEME. It is still false while the
     * primary constructor runs, so category titles and track colors are loaded for every instance.
     */
    internal var gmaps = false
    internal val context: Context
    var activity: Activity? = null
    var theme = 0
    /**
     * Passed unchanged to GuidebookDBAdapter.newSearch.
     */
    internal var sort = true
    private val productIdentifier: String

    /**
     * Maps a POI's catTrack key to the display title used for its divider heading.
     */
    private var categoryTitles: HashMap<String, String>? = null
    /**
     * Entries of (track key, (track title, colour string)), searched linearly by getTrackColor.
     */
    private var trackColors: ArrayList<Pair<String, Pair<String, String>>>? = null

    var allSearchResults: ArrayList<GBObject>? = null
        private set

    private var searchThread: Thread? = null
    /**
     * Maps a search id to its cancelled flag. Starting search n marks n-1 as cancelled, so when
     * searches overlap only the newest reaches its completion step. Example: search 0 is still
     * running when search 1 starts, which sets cancelSearch[0] = true, so search 0's handler
     * returns early.
     */
    private val cancelSearch = HashMap<Int, Boolean>()

    private var searchIdCounter = 0

    /**
     * Casting context to Activity throws ClassCastException for any other kind of context. A
     * non-null bundle writes the companion's searchingActivity only when present, but overwrites
     * scheduleType and scheduleTrack even with null, and these values are shared by all instances.
     */
    constructor(context: Context, bundle: Bundle?, prodId: String, adapter: GuidebookDBAdapter, header: View) {
        Log.d("Guidebook", "Searchable  being created")
        this.header = header
        this.searchIdCounter = 0
        this.mAdapter = adapter
        this.context = context
        this.activity = context as Activity
        this.theme = DEFAULT_THEME

        if (bundle != null) {
            val activityName = bundle.getString("searchingActivity")
            if (activityName != null) {
                searchingActivity = activityName
            }
            val searchType = bundle.getString("scheduleType")
            val searchTrack = bundle.getString("scheduleTrack")
            scheduleType = searchType
            scheduleTrack = searchTrack
        }
        this.productIdentifier = prodId

        // A second DB adapter on the same product is opened only to read category titles and track
        // colors; the adapter passed in is the one kept for searching.
        val mDbHelper = GuidebookDBAdapter(this.context, this.productIdentifier)
        if (!gmaps) {
            mDbHelper.open()
            this.categoryTitles = mDbHelper.getCategoryTitles()
            this.trackColors = mDbHelper.getTrackTitleColors()
        }
    }

    /**
     * Returns the category id of the first lookup row for the POI, or an empty string when there
     * is none. It requires a guide session to exist for GlobalsUtil.GUIDE_ID.
     */
    private fun getCategoryIdFromPoiId(_poi_id: String): String {
        val daoSession = Persistence.GUIDE_SESSION[GlobalsUtil.GUIDE_ID]
        val queryBuilder = daoSession!!.guidePoiCategoryLookupDao.queryBuilder()

        queryBuilder.where(GuidePoiCategoryLookupDao.Properties.PoiId.eq(_poi_id))
        val categoryLookupList = queryBuilder.list()
        if (categoryLookupList.size > 0) {
            return categoryLookupList[0]!!.poiCategoryId.toString()
        }
        return ""
    }

    /**
     * Delegates first, so the primary constructor's database reads run before theme, sort and
     * gmaps are set here.
     */
    constructor(
            context: Context,
            bundle: Bundle?,
            prodId: String,
            theme: Int,
            sort: Boolean,
            adapter: GuidebookDBAdapter,
            header: View
    ) : this(context, bundle, prodId, adapter, header) {
        this.theme = theme
        this.sort = sort
        if (theme == MAP_THEME) {
            this.gmaps = true
        }

    }

    /**
     * Reads the track query parameter from the menu item's URL, so a query of track=7 gives "7";
     * returns null when the parameter is absent.
     */
    private fun getScheduleTrackFromMenuItem(menuItem: GuideMenuItem): String? {
        return Uri.parse(menuItem.url).getQueryParameter("track")
    }

    /**
     * Returns the (title, colour) pair of the first entry whose key equals track, or null when
     * none matches, including when track is null.
     */
    private fun getTrackColor(track: String?): Pair<String, String>? =
            trackColors!!.firstOrNull { it.first == track }?.second

    /**
     * The attendee id string stays empty unless a current user exists and the registered attendee
     * id is not -1; for an id of 42 it becomes "42". The decision itself belongs to the
     * gated-feature persistence of the current guide.
     */
    private fun isGatedFeature(menuItemId: String?, contentType: String?): Boolean {
        val guideId = GlobalsUtil.GUIDE_ID
        val user = GlobalsUtil.CURRENT_USER

        var attendeeId = ""
        if (user != null) {
            if (RegisterUserManager.get().getAttendeeId() != -1L) {
                attendeeId += RegisterUserManager.get().getAttendeeId().toString()
            }
        }

        return Persistence.GATED_FEATURE_PERSISTENCE[guideId].isGatedFeature(attendeeId, menuItemId, contentType)
    }

    /**
     * Counts how many entries of eventTracks appear in menuTracks, counting repeated entries each time.
     * Any result above 0 means at least one track has a menu item.
     */
    private fun scheduleTracksInMenuCount(menuTracks: List<String?>, eventTracks: Array<String>): Int {
        var count = 0

        // Example: menuTracks [A] and eventTracks [A, A, B] give 2.
        for (track in eventTracks) {
            if (menuTracks.contains(track)) {
                count += 1
            }
        }
        return count
    }

    /**
     * The first value stored under a key is flagged as a divider title, and the key is appended to
     * keyIndex, which records first-seen order. Later values are appended by building a new array
     * with plus.
     */
    fun addOrAppendValue(map: HashMap<String, Array<GBObject>>, keyIndex: ArrayList<String>, key: String, value: GBObject) {
        if (map.containsKey(key)) {
            val items = map[key]!!
            map[key] = items.plus(value)
        } else {
            value.title = true
            map[key] = arrayOf(value)
            keyIndex.add(key)
        }
    }

    /**
     * Queries the live search service for pdffile content and returns the results flattened in
     * keyIndex order. A query that is null or shorter than two characters yields an empty array.
     * Any exception is logged, and whatever was collected before it is returned.
     */
    suspend fun doMyOnlineSearch(query: String?, handler: Handler?, prepopulate: Boolean): Array<Any?> {
        val results = HashMap<String, Array<GBObject>>()
        val keyIndex = ArrayList<String>()
        val service: GuideContentSearchAPI = RetrofitProvider.newBuilderApi(GuideContentSearchAPI::class.java)
        // Get the session ID to pass along with the search request, to allow for gated contents
        val session = BaseSessionState.getInstance()
        // A missing session value is sent as an empty string.
        val sessionId = session.data ?: ""
        try {
            query ?: return emptyArray()
            if (query.length < 2) return emptyArray()

            val liveResults = service.liveSearch(mGuideSummary!!.id, query, "pdffile", sessionId)!!.await()
            if (liveResults != null && liveResults.isNotEmpty()) {
                var index = 0
                for (result in liveResults) {
                    // Check for gated content.
                    val customListID = result.gatedLists?.getOrNull(0)?.toString()

                    // A result tied to a gated list is dropped unless isGatedFeature returns true
                    // for that list; results with no list id are kept.
                    if (customListID != null && !isGatedFeature(customListID, GatedFeaturePersistence.CONTENT_TYPE_CUSTOM_LIST))
                        continue

                    // Each live result becomes a POI of type pdffile, with its gbUrl in the
                    // location position and its label.
                    val liveResult = POI(result.name, "", result.id, "pdffile", result.gbUrl, result.label)
                    if (index == 0) liveResult.title = true
                    index++
                    addOrAppendValue(results, keyIndex, "live", liveResult)
                }
            }
        } catch (e: Exception) {
            Log.d("FAIL", e.toString())
        }

        // Flattening walks keyIndex rather than the map, because HashMap iteration does not follow
        // insertion order.
        val array = ArrayList<Any?>()
        for (key in keyIndex) {
            val items = results[key]!!
            for (obj in items) {
                array.add(obj)
            }
        }
        return array.toTypedArray()
    }

    fun doMySearch(query: String?, handler: Handler?, prepopulate: Boolean) {
        Log.d("Guidebook", "GBSearchAdapter - doMySearch(String query, Handler handler, boolean prepopulate")
        doMySearch(query, null, null, handler, prepopulate)
    }

    /**
     * Takes the next search id, marks the previous id cancelled, stores the caller's handler and
     * does the work on a new thread. The SearchHandler is created on the calling thread, so that
     * thread needs a Looper, and handleMessage runs there.
     */
    fun doMySearch(query: String?, scheduleType: ArrayList<String>?, scheduleTrack: ArrayList<String>?, handler: Handler?, prepopulate: Boolean) {
        val searchHandler = SearchHandler()

        // Example: on the third call searchIdCounter is 2, so cancelSearch[1] becomes true,
        // cancelSearch[2] becomes false and the counter moves to 3.
        searchHandler.searchId = searchIdCounter

        if (searchHandler.searchId > 0) {
            cancelSearch[searchHandler.searchId - 1] = true
        }
        cancelSearch[searchIdCounter++] = false

        this.handler = handler

        searchThread = Thread(Runnable {
            // The result containers are reset for each search on the search thread; the handler
            // reads them only after the message is posted.
            searchHandler.newSearchResults = ArrayList()
            searchHandler.newSearchResultMap = HashMap()
            searchHandler.newDividers = ArrayList()
            searchHandler.newNumEvents = 0
            searchHandler.newNumPOIs = 0

            // does the guide have a schedule or tracks?
            val _menuItemsWithScheduleTypeSchedule = GuideUtil.getMenuItemsWithPurpose(context, GlobalsUtil.GUIDE!!, "Schedule")
            val hasSchedule = _menuItemsWithScheduleTypeSchedule.size > 0
            val _menuItemsWithScheduleTypeTrack = GuideUtil.getMenuItemsWithPurpose(context, GlobalsUtil.GUIDE!!, "Schedule Track")
            val _tracksWithScheduleTypeTrack = arrayListOf<String?>()

            for (menuItem in _menuItemsWithScheduleTypeTrack) {
                val track = getScheduleTrackFromMenuItem(menuItem)
                _tracksWithScheduleTypeTrack.add(track)
            }

            if (query != null) {
                // search useful bits of the guide using the search function in the DBAdapter
                val cursor = mAdapter.newSearch(sort, query, gmaps, prepopulate) ?: return@Runnable
                if (cursor.isClosed) return@Runnable
                Log.d("Guidebook", "Retrieved the search results....")

                // Columns are looked up by name; only snippet is checked for -1 before it is used.
                val typeIndex = cursor.getColumnIndex("type")
                val titleIndex = cursor.getColumnIndex("name")
                val snippetIndex = cursor.getColumnIndex("snippet")
                val trackIndex = cursor.getColumnIndex("catOrTrack")
                val idIndex = cursor.getColumnIndex("obj_id")
                val locationIndex = cursor.getColumnIndex("location")
                val labelIndex = cursor.getColumnIndex("label")
                val startIndex = cursor.getColumnIndex("startTime")
                val endIndex = cursor.getColumnIndex("endTime")

                // An empty cursor is closed without being read. Otherwise the do-while reads the
                // current row before moving on, so the cursor must already be on its first row.
                if (cursor.count == 0) {
                    cursor.close()
                } else {
                    do {
                        val recordtype = cursor.getString(typeIndex)

                        // Event
                        if ("event" == recordtype) {
                            val trackString = cursor.getString(trackIndex)
                            // Tracks are pipe-separated and trailing empty segments are dropped,
                            // so "A|B|" gives [A, B].
                            val tracks = trackString.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                            // Only keep the event when the guide has a schedule or one of its tracks is in the menu
                            if (hasSchedule || scheduleTracksInMenuCount(_tracksWithScheduleTypeTrack, tracks) > 0) {

                                val title = cursor.getString(titleIndex)
                                val id = cursor.getString(idIndex)
                                val location = cursor.getString(locationIndex)
                                val startTime = cursor.getString(startIndex)
                                val endTime = cursor.getString(endIndex)

                                val event = Event(
                                        title,
                                        "",
                                        id,
                                        "",
                                        location,
                                        startTime,
                                        endTime,
                                        mGuideSummary!!.timeZone
                                )

                                if (snippetIndex != -1) {
                                    event.snippet = cursor.getString(snippetIndex)
                                }
                                event.allDay = "1".equals(cursor.getString(cursor.getColumnIndex("allday")), ignoreCase = true)

                                // Every kept event is added once to the group keyed by the empty
                                // string and once more for each non-empty track, so "A|B" yields
                                // three copies, under "", A and B. The first item of each new
                                // group is flagged as its title.
                                if (searchHandler.newSearchResultMap!!.containsKey("")) {
                                    searchHandler.newSearchResultMap!![""]!!.add(event)
                                } else {
                                    val items = java.util.ArrayList<GBObject>()
                                    event.title = true
                                    items.add(event)
                                    searchHandler.newSearchResultMap!![""] = items
                                    searchHandler.newDividers.add("")
                                }

                                for (track in tracks) {
                                    // Empty segments inside the string, as in "A||B", are skipped
                                    // here.
                                    if (track != "") {
                                        val title = cursor.getString(titleIndex)
                                        val id = cursor.getString(idIndex)
                                        val location = cursor.getString(locationIndex)
                                        val startTime = cursor.getString(startIndex)
                                        val endTime = cursor.getString(endIndex)

                                        val event = Event(
                                                title,
                                                "",
                                                id,
                                                track,
                                                location,
                                                startTime,
                                                endTime,
                                                mGuideSummary!!.timeZone
                                        )

                                        if (snippetIndex != -1) {
                                            event.snippet = cursor.getString(snippetIndex)
                                        }
                                        event.allDay = "1".equals(cursor.getString(cursor.getColumnIndex("allday")), ignoreCase = true)
                                        if (searchHandler.newSearchResultMap!!.containsKey(track)) {
                                            searchHandler.newSearchResultMap!![track]!!.add(event)
                                        } else {
                                            val items = java.util.ArrayList<GBObject>()
                                            event.title = true
                                            items.add(event)
                                            searchHandler.newSearchResultMap!![track] = items
                                            searchHandler.newDividers.add(track)
                                        }
                                    }
                                }
                            }
                        }

                        // POI
                        if ("poi" == recordtype) {
                            val categories = cursor.getString(trackIndex)
                            // A POI without categories is grouped under its name; unlike the
                            // category branch, this branch sets neither the title flag nor the
                            // snippet.
                            if (categories == null) {
                                val title = cursor.getString(titleIndex)
                                val id = cursor.getString(idIndex)
                                val datatype = cursor.getString(titleIndex)
                                val location = cursor.getString(locationIndex)
                                val label = cursor.getString(labelIndex)
                                val poi = POI(title, "", id, datatype, location, label)
                                // POIs of the same name share one group and one divider.
                                val poiList = searchHandler.newSearchResultMap!![title] ?: java.util.ArrayList<GBObject>()
                                poiList.add(poi)
                                searchHandler.newSearchResultMap!![cursor.getString(titleIndex)] = poiList
                                if (poiList.size == 1) searchHandler.newDividers.add(cursor.getString(titleIndex))
                            } else {
                                // A POI with categories is added once for each category in its
                                // pipe-separated list, and the first POI in each category group is
                                // flagged as title.
                                val categoryArray = categories.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                for (category in categoryArray) {
                                    val title = cursor.getString(titleIndex)
                                    val id = cursor.getString(idIndex)
                                    val location = cursor.getString(locationIndex)
                                    val label = cursor.getString(labelIndex)
                                    val poi = POI(title, "", id, category, location, label)
                                    if (snippetIndex != -1) {
                                        poi.snippet = cursor.getString(snippetIndex)
                                    }
                                    if (searchHandler.newSearchResultMap!!.containsKey(category)) {
                                        searchHandler.newSearchResultMap!![category]!!.add(poi)
                                    } else {
                                        val poiList = java.util.ArrayList<GBObject>()
                                        poi.title = true
                                        poiList.add(poi)
                                        searchHandler.newSearchResultMap!![category] = poiList
                                        searchHandler.newDividers.add(category)
                                    }
                                }
                            }
                        }
                    } while (cursor.moveToNext())
                    cursor.close()
                }
            }

            // Iterate through the local results, checking for gated categories on POI results.
            for (key in searchHandler.newDividers) {
                for (item in searchHandler.newSearchResultMap!![key]!!) {
                    if (item.type == "poi") {
                        val categoryId = this.getCategoryIdFromPoiId(item.idString!!)
                        if (categoryId != "" && this.isGatedFeature(categoryId, GatedFeaturePersistence.CONTENT_TYPE_CUSTOM_LIST)) {
                            searchHandler.newSearchResults!!.add(item)
                        }
                    } else {
                        searchHandler.newSearchResults!!.add(item)
                    }
                }
            }

            // The online search runs in a coroutine because doMyOnlineSearch suspends. Its results
            // are appended after all local results, and then a message whose data carries the
            // query is sent to SearchHandler, which handles it on its own thread.
            GlobalScope.launch(Dispatchers.Default) {
                // Next, check global search
                val onlineResults = doMyOnlineSearch(query, handler, prepopulate)
                for (onlineResultObj in onlineResults) {
                    searchHandler.newSearchResults!!.add(onlineResultObj as GBObject)
                }

                val message = Message()
                val messageData = Bundle()
                messageData.putString("query", query)
                message.data = messageData
                searchHandler.sendMessage(message)
            }
        })
        searchThread!!.start()
    }

    /**
     * Builds a single POI or Event from the cursor's current row under the given track or
     * category; any other type value yields null. The cursor is not moved.
     */
    fun objectWith(searchCursor: Cursor, track: String): GBObject? {
        val typeIndex = searchCursor.getColumnIndex("type")
        val titleIndex = searchCursor.getColumnIndex("name")
        val snippetIndex = searchCursor.getColumnIndex("snippet")
        val idIndex = searchCursor.getColumnIndex("obj_id")
        val locationIndex = searchCursor.getColumnIndex("location")
        val labelIndex = searchCursor.getColumnIndex("label")
        val startIndex = searchCursor.getColumnIndex("startTime")
        val endIndex = searchCursor.getColumnIndex("endTime")

        var result: GBObject? = null

        when (searchCursor.getString(typeIndex)) {
            "poi" -> {
                val title = searchCursor.getString(titleIndex)
                val id = searchCursor.getString(idIndex)
                val location = searchCursor.getString(locationIndex)
                val label = searchCursor.getString(labelIndex)

                result = POI(title, "", id, track, location, label)
            }

            "event" -> {
                val title = searchCursor.getString(titleIndex)
                val id = searchCursor.getString(idIndex)
                val location = searchCursor.getString(locationIndex)
                val startTime = searchCursor.getString(startIndex)
                val endTime = searchCursor.getString(endIndex)

                val event = Event(
                        title,
                        "",
                        id,
                        track,
                        location,
                        startTime,
                        endTime,
                        mGuideSummary!!.timeZone
                )

                event.allDay = "1".equals(searchCursor.getString(searchCursor.getColumnIndex("allday")), ignoreCase = true)

                result = event
            }
        }

        // The snippet is set only when the cursor has that column and a result was built.
        if (snippetIndex != -1 && result != null) {
            result.snippet = searchCursor.getString(snippetIndex)
        }

        return result
    }

    fun setAdapter(adapter: GuidebookDBAdapter) {
        this.mAdapter = adapter
    }

    /**
     * Handler to deal with incoming search results
     */
    protected inner class SearchHandler : Handler() {
        var newSearchResults: ArrayList<GBObject>? = null
        var newSearchResultMap: HashMap<String, ArrayList<GBObject>>? = null
        var newDividers: ArrayList<String> = java.util.ArrayList()
        var newNumEvents: Int = 0
        var newNumPOIs: Int = 0
        /**
         * Id of the search that owns this handler, checked against cancelSearch.
         */
        var searchId: Int = 0

        override fun handleMessage(msg: Message) {
            // A superseded search stops here, so its results never replace those of a newer
            // search.
            if (cancelSearch[searchId]!!) return
            allSearchResults = newSearchResults
            numEvents = newNumEvents
            numPOIs = newNumPOIs
            // The previous adapter is notified before it is replaced by one built on the new
            // result list.
            if (newSearchAdapter != null) {
                newSearchAdapter!!.notifyDataSetChanged()
            }
            newSearchAdapter = SearchAdapter(context, R.layout.searchresultsrow, allSearchResults, theme, header)
            val message = Message()
            message.data = msg.data
            // The caller's handler receives a fresh message carrying the same data, including the
            // query.
            this@GBSearchAdapter.handler!!.sendMessage(message)
        }

    }

    /**
     * Renders a search row with a divider header on title items, a subtitle (label and location
     * for a POI, a date for an event), highlighted snippet terms and the name. Rows are inflated
     * from searchResultRow, which the theme chooses, not from textViewResourceId.
     */
    inner class SearchAdapter(
            context: Context?,
            textViewResourceId: Int,
            objects: ArrayList<GBObject>?,
            theme: Int,
            header: View?
    ) : ArrayAdapter<Any>(context!!, textViewResourceId, objects!!) {
        private val mInflater: LayoutInflater
        var searchResultRow = 0
        var searchResultsHeader = 0
        override fun getView(position: Int, _convertView: View?, parent: ViewGroup): View {
            val layoutResId = searchResultRow

            // Recycled views are reused as they are, so each branch below sets visibility
            // explicitly for the views it touches.
            val convertView = _convertView ?: mInflater.inflate(layoutResId, parent, false)

            val sr = getItem(position) as GBObject
            val res = convertView.context.resources
            if (sr.title) {
                val dividerContainer = convertView.findViewById<View>(R.id.searchDividerContainer)
                dividerContainer.visibility = View.VISIBLE

                val divider = dividerContainer.findViewById<TextView>(R.id.searchDividerTitle)
                // Divider text prefers the track title, then the category title for catTrack, then
                // the item's own name. When none of these has text, the divider is hidden.
                val trackTitleColor = getTrackColor(sr.catTrack)
                if (trackTitleColor != null && !TextUtils.isEmpty(trackTitleColor.first)) {
                    divider.text = trackTitleColor.first
                } else {
                    val catTitle = if (categoryTitles!![sr.catTrack] != null) categoryTitles!![sr.catTrack] else sr.name
                    if (!catTitle.isNullOrEmpty()) {
                        divider.text = catTitle
                    }
                    else {
                        dividerContainer.visibility = View.GONE
                    }
                }

                var schedColorShown = false
                // Only events whose track has a colour get the tinted box, with the colour
                // multiplied onto the track_color_box bitmap.
                if (sr.type == "event" && trackTitleColor != null && !TextUtils.isEmpty(trackTitleColor.second)) {
                    // "None" means no colour. Color.parseColor receives the trimmed value and throws
                    // IllegalArgumentException on a format it does not recognise.
                    val schedColor = trackTitleColor.second.trim { it <= ' ' }
                    if (schedColor != "None") {
                        convertView.findViewById<View>(R.id.dividerSchedColorOverlay).visibility = View.VISIBLE

                        val schedColorView = convertView.findViewById<ImageView>(R.id.dividerSchedColor)
                        schedColorView.visibility = View.VISIBLE

                        schedColorView.setImageBitmap(
                                BitmapFactory.decodeResource(context.getResources(), R.drawable.track_color_box)
                        )

                        // Set the color of the image view to the scheduling color
                        if (schedColorView != null) {
                            schedColorView.setColorFilter(Color.parseColor(schedColor), PorterDuff.Mode.MULTIPLY)
                        }

                        schedColorShown = true
                    }
                }

                // The safe calls tolerate layouts that lack these views.
                if (!schedColorShown) {
                    convertView.findViewById<View>(R.id.dividerSchedColor)?.visibility = View.GONE
                    convertView.findViewById<View>(R.id.dividerSchedColorOverlay)?.visibility = View.GONE
                }
            } else {
                val dividerContainer = convertView.findViewById<View>(R.id.searchDividerContainer)
                dividerContainer.visibility = View.GONE
            }

            // Example: label "Hall" with location "Level 2" gives "Hall, Level 2"; when both are
            // empty the subtitle is hidden.
            if (sr.type == "poi") {
                val resultSubtitle = convertView.findViewById<TextView>(R.id.searchResultsSubtitle)
                resultSubtitle.visibility = View.VISIBLE

                if (TextUtils.isEmpty(sr.label) && TextUtils.isEmpty(sr.location)) {
                    resultSubtitle.visibility = View.GONE
                } else if (TextUtils.isEmpty(sr.label)) {
                    resultSubtitle.text = sr.location
                } else if (TextUtils.isEmpty(sr.location)) {
                    resultSubtitle.text = sr.label
                } else {
                    resultSubtitle.text = sr.label + ", " + sr.location
                }
            } else {
                val resultSubtitle = convertView.findViewById<TextView>(R.id.searchResultsSubtitle)

                // Every item that is not a POI is cast to Event, so any other GBObject type would
                // throw here.
                val event = sr as Event
                var dateText: String? = null
                // An all-day event shows the ALL_DAY_EVENT string. Otherwise the row shows a range
                // when both dates exist, else the start date alone, else nothing, and then the
                // subtitle is hidden.
                if (event.allDay) {
                    dateText = res.getString(R.string.ALL_DAY_EVENT)
                } else {
                    val startDate = event.startDate
                    val endDate = event.endDate
                    if (startDate != null && endDate != null) {
                        dateText = DateUtil.getDateTimeRangeString(
                                startDate,
                                endDate,
                                mGuideSummary!!.timeZone,
                                false
                        )
                    } else {
                        val tempDate = event.startDate
                        if (tempDate != null) {
                            // can be null, or only one date
                            dateText = DateUtil.getDateTimeString(tempDate, mGuideSummary!!.timeZone)
                        }
                    }
                }
                if (TextUtils.isEmpty(dateText)) {
                    resultSubtitle.visibility = View.GONE
                } else {
                    resultSubtitle.visibility = View.VISIBLE
                    resultSubtitle.text = dateText
                }
            }

            val resultDetails = convertView.findViewById<TextView>(R.id.searchResultsDetails)
            // The snippet marks each match with <b> and </b>, and the text between each pair is
            // collected as a term. Html.fromHtml then strips the tags, and each term gets a
            // background span in the resulting plain text.
            val terms = java.util.ArrayList<String>()
            val str = sr.snippet

            var start = str.indexOf("<b>", 0)
            var end = str.indexOf("</b>", 0)
            if (start != -1) {
                terms.add(str.substring(start + "<b>".length, end))

                // The loop continues while another <b> and a later </b> follow the last end.
                // Example: "a <b>cat</b> and <b>dog</b>" gives [cat, dog].
                while (end + "</b>".length < str.length && str.indexOf("<b>", end) != -1 && str.indexOf("</b>", end + "</b>".length) != -1) {
                    start = str.indexOf("<b>", end)
                    end = str.indexOf("</b>", end + "</b>".length)
                    terms.add(str.substring(start + "<b>".length, end))
                }
                resultDetails.text = Html.fromHtml(str)

                // Now highlight the matched bits
                val ss = resultDetails.text.toString()
                var spannable = SpannableStringBuilder(resultDetails.text)
                var boldStart = 0
                var boldEnd: Int
                for (term in terms) {
                    // An ellipsis term is not highlighted.
                    if (term != "...") {
                        // Each search starts from the previous match, so terms are highlighted in
                        // order. A hit on " term" or ".term" is shifted one place forward to skip
                        // the space or the dot; then "term " and the bare term are tried.
                        val from = boldStart
                        boldStart = ss.indexOf(" $term", from)
                        if (boldStart == -1) {
                            boldStart = ss.indexOf("." + term, from)
                        }
                        if (boldStart != -1) {
                            boldStart += 1
                        } else {
                            boldStart = ss.indexOf("$term ", from)
                            if (boldStart == -1) boldStart = ss.indexOf(term, from)
                        }
                        if (boldStart != -1) {
                            boldEnd = boldStart + term.length

                            spannable.setSpan(
                                    BackgroundColorSpan(convertView.getResources().getColor(R.color.pressed_tint_dark)),
                                    boldStart,
                                    boldEnd,
                                    0
                            )
                        } else {
                            // A term not found keeps the place of the previous one.
                            boldStart = from
                        }
                    }
                }
                resultDetails.setText(spannable, TextView.BufferType.SPANNABLE)
                resultDetails.visibility = View.VISIBLE
            } else {
                // A snippet with no <b> marker hides the details view.
                resultDetails.visibility = View.GONE
            }

            val resultTitle = convertView.findViewById<TextView>(R.id.searchResultsTitle)
            resultTitle.text = sr.name

            return convertView
        }

        /**
         * Creates the inflater, initialises the date formatter and picks the layouts; the theme
         * used here is the constructor parameter.
         */
        init {
            this.mInflater = LayoutInflater.from(context)
            DateUtil.initializeTimeFormatter(context)
            this.setTheme(theme)
        }

        /**
         * A value other than DEFAULT_THEME or MAP_THEME leaves both layout ids unchanged, which is
         * 0 right after construction.
         */
        fun setTheme(theme: Int) {
            if (theme == DEFAULT_THEME) {
                this.searchResultsHeader = R.layout.searchresultsheader
                this.searchResultRow = R.layout.searchresultsrow
            } else if (theme == MAP_THEME) {
                this.searchResultsHeader = R.layout.searchresultsheadermap
                this.searchResultRow = R.layout.searchresultsrowmap
            }
        }
    }

    /**
     * Values here are shared by every instance.
     */
    companion object {

        const val DEFAULT_THEME = 0
        const val MAP_THEME = 1
        /**
         * Supplies the id for the online search and the time zone for events and their dates. It
         * is read with !!, so setGuide must run before a search starts or a row is rendered.
         */
        private var mGuideSummary: GuideSummary? = null
        var prodIdent: String? = null
        var searchingActivity: String? = null
        var scheduleTrack: String? = null
        var scheduleType: String? = null

        @JvmStatic
        fun setGuide(guideSummary: GuideSummary?) {
            mGuideSummary = guideSummary
        }
    }
}

/*
 * Shows one date's schedule as a list, loaded for the date, tracks and search text held in the
 * fragment's arguments. init builds an EventsForDateQuery and starts a LoadItems run.
 * onItemsLoaded then filters rows by the search text and shows the empty state, creates the
 * ScheduleAdapter on first data or refreshes the existing one, and clears loadItems so a later
 * load can start. Reloads come from EventBus events, registered from onCreateView to
 * onDestroyView, and from "MY_SCHEDULE_ITEM" messages, registered from onResume to onPause. Taps
 * on a row's add control go to onAddToMySchedule, which hands each change to the parent
 * ScheduleContainerFragment.
 */
package com.sydato.android.schedule.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.CapacityRefreshEvent
import com.sydato.android.app.fragment.UnregisterDialog
import com.sydato.android.app.fragment.UnwaitlistDialog
import com.sydato.android.controller.Now
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.network.EventsForDateQuery
import com.sydato.android.network.LoadItems
import com.sydato.android.schedule.details.fragment.SessionDetailsFragment
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter
import com.sydato.android.schedule.eventlist.recycler.StickyRecyclerHeadersDecoration
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.module_common.fragment.GuideFragment
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.sync.messaging.BroadcastMessageManager
import com.sydato.sync.messaging.MessageListener
import com.sydato.sync.messaging.MessageManager
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.util.eventbus.Event
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate

class ScheduleFragment : GuideFragment(), MessageListener, LoadItems.Listener, ScheduleAdapter.OnAddToMyScheduleListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Paired with the unregister in onDestroyView, so the @Subscribe handlers, which reach
        // requireView through init, only run while a view exists.
        EventBus.getDefault().register(this)

        val view = inflater.inflate(R.layout.schedule_list_fragment, container, false)

        if (isMySchedule) {
            val bpadding = this.resources.getDimensionPixelSize(R.dimen.schedule_list_bottom_padding)
            // The fragment's view isn't set yet, so look the list up in the inflated layout
            val recycler = view.findViewById<RecyclerView>(R.id.recycler)
            // Bottom padding with clipping off lets rows draw into the padded strip while the last
            // row can still scroll above it.
            recycler?.setPadding(0, 0, 0, bpadding)
            recycler?.setClipToPadding(false)
        }

        return view
    }

    private fun addToSchedule(event: GuideEvent) {
        // The cast needs this fragment to be a child of ScheduleContainerFragment; any other
        // parent, or none, makes it throw.
        val fragment = parentFragment as ScheduleContainerFragment
        fragment.addToSchedule(event)
    }

    override fun onDestroy() {
        loadItems?.cancel()
        super.onDestroy()
    }

    override fun init(guide: Guide) {
        super.init(guide)

        val emptyState = requireView().findViewById<SpaceAwareEmptyState>(R.id.emptyState)
        emptyState.setTitle(getString(R.string.SCHEDULE_NO_EVENTS))

        // A disabled date shows only the empty state and never loads. For an enabled date, passing
        // false shows both list and spinner, and showLoading then picks which stays visible.
        refreshEmptyState(!isEnabled)
        if (isEnabled) {
            // The "date" argument must hold a LocalDate, or the cast throws.
            date = arguments!!.getSerializable("date") as LocalDate
            query = initQuery(date!!)

            // On first load only the spinner shows; on a reload the existing list stays visible,
            // and a pending now-time scroll runs at once.
            if (adapter == null) {
                showLoading(true, null)
            } else {
                showLoading(false, date)
            }

            // A load still running for the old query is dropped, so the new one starts now.
            loadItems?.cancel()
            loadItems = null
            loadEvents()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        registerToMessageManager()
    }

    override fun onPause() {
        unregisterToMessageManager()
        super.onPause()
    }

    private fun registerToMessageManager() {
        if (messageManager == null) {
            // One BroadcastMessageManager is created on first resume and reused, so onPause
            // unregisters from the same instance it registered with.
            messageManager = BroadcastMessageManager(context)
        }

        messageManager!!.registerListener("MY_SCHEDULE_ITEM", this)
    }

    private fun unregisterToMessageManager() {
        // messageManager is set here because onResume always runs registerToMessageManager before
        // any onPause.
        messageManager!!.unregisterListener("MY_SCHEDULE_ITEM", this)
    }

    override fun guideFragmentHasOptionsMenu(): Boolean {
        return false
    }

    override fun elevateToolbar(): Boolean {
        return false
    }

    /**
     * true shows emptyScroll and hides list and spinner. false hides emptyScroll and shows both,
     * so a showLoading call decides between them.
     */
    private fun refreshEmptyState(empty: Boolean) {
        val view = requireView()
        val emptyScroll = view.findViewById<FrameLayout>(R.id.emptyScroll)

        emptyScroll.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (empty) View.GONE else View.VISIBLE
        progressBar?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun isAttending(): Boolean {
        return ScheduleUtil.isAttending(arguments)
    }

    private val isEnabled: Boolean
        get() = arguments!!.getBoolean("isEnabledDate", false)

    private val isMySchedule: Boolean
        get() = arguments!!.getBoolean("isMySchedule", false)

    /**
     * Can return null.
     */
    private val progressBar: ProgressBar?
        get() = view?.findViewById(R.id.progress)

    /**
     * Unlike refreshEmptyState(false), this leaves the spinner alone, so it does not bring back a
     * spinner that showLoading(false) hid.
     */
    private fun hideEmptyState() {
        recyclerView?.visibility = View.VISIBLE

        val view = requireView()
        val emptyScroll = view.findViewById<FrameLayout>(R.id.emptyScroll)
        emptyScroll.visibility = View.GONE
    }

    /**
     * Can return null.
     */
    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recycler)

    private fun loadEvents() {
        // Only one load runs at a time: Refresh events and schedule messages that arrive while
        // loadItems is set are dropped, not queued (init() cancels it for a new query).
        if (activity != null && loadItems == null && isEnabled) {
            loadItems = buildLoadItems()
            loadItems!!.queueSerial()
        }
    }

    private fun showToastHelper(position: Int) {
        // A new toast is made only when none is on screen, so repeated taps don't stack toasts. A
        // message id of 0 means there is nothing to show.
        if (toast == null || toast!!.view == null || !toast!!.view.isShown) {
            val messageId = adapter!!.getItemClickToastMessage(position)
            if(messageId != 0) {
                val message = requireContext().getString(messageId)
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                toast!!.show()
            }
        }
    }

    /**
     * Non-null while a load runs; onItemsLoaded resets it to null.
     */
    private var loadItems: LoadItems? = null

    /**
     * Created once, from the first non-empty result, then refreshed in place.
     */
    private var adapter: ScheduleAdapter? = null

    private var date: LocalDate? = null

    private var query: EventsForDateQuery? = null

    private var toast: Toast? = null

    private var messageManager: MessageManager? = null

    private fun buildLoadItems(): LoadItems {
        // Both factories get the same arguments; only the attending flag picks which one. A
        // missing "isScheduleTrack" reads as false, so true is passed.
        return if (isAttending()) {
            LoadItems.getLoadAttending(
                query,
                date,
                HOUR_OFFSET,
                guide,
                activity!!.applicationContext,
                this,
                !arguments!!.getBoolean("isScheduleTrack"))
        } else {
            LoadItems.getLoadAll(
                query,
                date,
                HOUR_OFFSET,
                guide,
                activity!!.applicationContext,
                this,
                !arguments!!.getBoolean("isScheduleTrack"))
        }
    }

    override fun onItemsLoaded(rows: List<ScheduleRowData>?) {
        // With a search set, null rows become an empty list, so the empty state shows. Without a
        // search, null rows change nothing. Example: 10 rows with 2 matching "keynote" puts 2 in
        // the list; 0 matching shows the empty state.
        var filteredRows = rows

        if (searchQuery.isNotEmpty()) {
            filteredRows = filterSearch(searchQuery, filteredRows)
        }

        // A null context means the fragment is detached, so the UI is left alone. loadItems is
        // still cleared below.
        if (filteredRows != null && context != null) {
            if (filteredRows.isEmpty()) {
                refreshEmptyState(true)
            } else if (adapter == null) {
                initAdapter(filteredRows)
                showLoading(false, date)
                hideEmptyState()
            } else {
                adapter!!.refresh(filteredRows)
                hideEmptyState()
            }
        }

        loadItems = null
    }

    /**
     * Matching ignores case and checks the title, the location when present, and the session
     * description looked up per row. Rows keep their input order.
     */
    private fun filterSearch(query: String, filteredRows: List<ScheduleRowData>?): List<ScheduleRowData> {
        val searchResults = mutableListOf<ScheduleRowData>()

        filteredRows?.let {
            for (row in it) {
                val sessionDetails = SessionDetailsFragment.getSessionDetailsContext(context, 1, row.guideId, row.eventId, false)
                val title = row.eventTitleString
                if (title.contains(query, ignoreCase = true) ||
                        row.locationText != null && row.locationText.contains(query, ignoreCase = true) ||
                        sessionDetails!!.description.contains(query, ignoreCase = true)) {
                    searchResults.add(row)
                }
            }
        }

        return searchResults
    }

    private val searchQuery: String
        get() = arguments!!.getString("search", "")

    private fun initQuery(date: LocalDate): EventsForDateQuery {
        // Rebuilt on each init, so track changes carried in the arguments take effect on the next
        // load.
        return EventsForDateQuery(date, HOUR_OFFSET, guide.guideId, ScheduleUtil.getTracks(arguments), guide.summary.dateTimeZone)
    }

    /**
     * Runs only while adapter is null, so the sticky-header decoration is added once.
     */
    private fun initAdapter(rows: List<ScheduleRowData>) {
        val context = requireContext()
        adapter = ScheduleAdapter(context, guide.summary.dateTimeZone, isMySchedule, rows)
        adapter!!.setListener(this)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(getContext())
        recyclerView?.addItemDecoration(StickyRecyclerHeadersDecoration(adapter!!))
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun onAddToMySchedule(context: Context, position: Int) {
        val adapter = adapter!!

        // ad hoc events can't be added to the schedule
        val rowData = adapter.rowData[position]
        if (rowData.isAdHocEvent) return

        val guideEvent = rowData.guideEvent
        // Blocked rows show an explanatory toast instead of changing anything.
        val allowed = adapter.isCheckItemAllowed(position)

        if (!allowed) {
            showToastHelper(position)
            return
        }

        // The adapter's item id is the key checked against the saved schedule.
        val added = ScheduleUtil.isAddedToMySchedule(context, adapter.getItemId(position))
        val registrationRequired = adapter.getRegistrationRequired(position)

        // Added and needing registration asks for confirmation first. Added without registration
        // is removed at once. Not added is added, with its dates set in the guide's time zone
        // first when registration is required.
        if (added && registrationRequired) {
            showConfirmation(guideEvent)
        } else if (added) {
            removeFromSchedule(context, guideEvent)
        } else {
            if (registrationRequired) {
                guideEvent.initDates(guide.summary.dateTimeZone)
            }

            addToSchedule(guideEvent)
        }
    }

    private fun showConfirmation(guideEvent: GuideEvent) {
        // The waitlist check picks the dialog's wording. Both positive buttons remove the event,
        // and both negative buttons only dismiss. guideEvent.id must be set.
        if (ScheduleUtil.isOnWaitlist(context, guideEvent.id!!)) {
            UnwaitlistDialog.create(context, object : UnwaitlistDialog.Listener {
                override fun onNegative(dialog: DialogInterface?) {
                    dialog!!.dismiss()
                }

                override fun onPositive(dialog: DialogInterface?) {
                    val context = requireContext()
                    removeFromSchedule(context, guideEvent)
                    dialog!!.dismiss()
                }
            }).show()
        } else {
            UnregisterDialog.create(context, object : UnregisterDialog.Listener {
                override fun onNegative(dialog: DialogInterface?) {
                    dialog!!.dismiss()
                }

                override fun onPositive(dialog: DialogInterface?) {
                    val context = requireContext()
                    removeFromSchedule(context, guideEvent)
                    dialog!!.dismiss()
                }
            }).show()
        }
    }

    private fun removeFromSchedule(context: Context, guideEvent: GuideEvent) {
        val fragment = parentFragment as ScheduleContainerFragment
        fragment.removeSchedule(context, guideEvent)
    }

    private fun showLoading(loading: Boolean, date: LocalDate?) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (loading) View.GONE else View.VISIBLE

        if (!loading) {
            // After loading, the list jumps to the current time if that scroll is still pending
            // for this date.
            if (Now.isNowTimePending(date)) {
                showNowTime()
            }
        }
    }

    override fun onMessage() {
        // Same as a Refresh event: reloads unless a load is already running.
        loadEvents()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Refresh) {
        loadEvents()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshTracks) {
        // The new keys overwrite matching keys in the existing arguments. init then rebuilds the
        // query and restarts the load.
        arguments!!.putAll(event.arguments)
        init(guide)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshSearch) {
        arguments!!.putAll(event.arguments)
        init(guide)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NotifyDataSetChanged) {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Now.ShowNowTime) {
        if (Now.isNowTimePending(date)) {
            showNowTime()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CapacityRefreshEvent) {
        // Updates one row in place; ignored until the adapter exists.
        adapter?.refreshItem(event.guideEvent)
    }

    private fun showNowTime() {
        val adapter: ScheduleAdapter = this.adapter ?: return

        val position = adapter.getNowPosition()

        // Example: a now position of 5 scrolls there and marks the time as shown. A position of 0
        // does neither, so the scroll stays pending for a later ShowNowTime event or load.
        if (position > 0) {
            recyclerView?.scrollToPosition(position)
            Now.onNowTimeShown()
        }
    }

    class Refresh : Event()

    class NotifyDataSetChanged : Event()

    /**
     * The carried Bundle is merged into this fragment's arguments by onEvent.
     */
    class RefreshTracks(var arguments: Bundle) : Event()

    class RefreshSearch(var arguments: Bundle) : Event()

    companion object {
        /**
         * Passed unchanged to EventsForDateQuery and to both LoadItems factories.
         */
        val HOUR_OFFSET = 4
    }
}

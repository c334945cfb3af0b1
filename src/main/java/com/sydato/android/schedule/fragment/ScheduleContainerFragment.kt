/*
 * Hosts one ScheduleFragment in a plain FrameLayout and changes the user's schedule for it. On
 * first creation the child gets a copy of this fragment's arguments. After a restore, the fragment
 * manager brings the child back itself, so no second one is added. addToSchedule and
 * removeSchedule write through ScheduleUtil, then broadcast MY_SCHEDULE_ITEM.
 */
package com.sydato.android.schedule.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.sydato.android.R
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.guide.GuideEvent
import com.sydato.sync.messaging.BroadcastMessageManager

/**
 * Holds the ScheduleFragment of one date (its arguments are the date and flags) and keeps My
 * Schedule: every change sends the "MY_SCHEDULE_ITEM" message, so the lists reload.
 */
class ScheduleContainerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.scheduleContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val schedule = ScheduleFragment()
            // A copy, so the child's arguments are a bundle of their own rather than this
            // fragment's.
            schedule.arguments = Bundle(requireArguments())
            // commitNow attaches the child before onViewCreated returns.
            childFragmentManager.beginTransaction().add(R.id.scheduleContainer, schedule).commitNow()
        }
    }

    /**
     * A registration-required session that is full puts the user on its waitlist.
     */
    fun addToSchedule(event: GuideEvent) {
        val context = requireContext()
        if (event.registrationRequired && event.isFull) {
            // A full session that requires registration goes on the waitlist; any other event goes
            // straight into My Schedule. An event with a null id throws here.
            ScheduleUtil.addToWaitlist(context, event.id!!)
        } else {
            ScheduleUtil.addToMySchedule(context, event.id!!)
        }
        BroadcastMessageManager(context).sendMessage(MY_SCHEDULE_ITEM)
    }

    fun removeSchedule(context: Context, guideEvent: GuideEvent) {
        // ScheduleUtil removes the id from My Schedule and from the waitlist.
        ScheduleUtil.removeFromMySchedule(context, guideEvent.id!!)
        BroadcastMessageManager(context).sendMessage(MY_SCHEDULE_ITEM)
    }

    companion object {
        const val MY_SCHEDULE_ITEM = "MY_SCHEDULE_ITEM"

        @JvmStatic
        fun newInstance(arguments: Bundle): ScheduleContainerFragment = ScheduleContainerFragment().apply { this.arguments = arguments }
    }
}

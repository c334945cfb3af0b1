/*
 * Lets the user answer a time question through up to four dropdown spinners: hour, minute, AM/PM
 * and time zone. bindObject reads the question's format and time-zone flag, hides unused spinners
 * and builds every adapter, then restores a saved answer by slicing the stored string at fixed
 * offsets. Each pick arrives in onItemClick, which updates the matching selected field, re-syncs
 * all spinners and lets checkUserAnswer report a full answer, a cleared state or an in-progress
 * marker. Answers take the shape "HH:MM", optionally followed by " AM"/" PM" and then " <zone
 * id>".
 */
package com.sydato.survey.view.card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.sydato.survey.R
import com.sydato.survey.adapter.DropdownTimeAdapter
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.TimeQuestion
import com.sydato.survey.validator.TimeValidator
import com.sydato.survey.view.CollapsableSpinner
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil
import java.util.TimeZone

class TimeQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<TimeQuestion>(context, attrs),
        DropdownTimeAdapter.SpinnerItemClickListener {

    private lateinit var adapterHour : DropdownTimeAdapter
    private lateinit var adapterMin : DropdownTimeAdapter
    private lateinit var adapterTF : DropdownTimeAdapter
    private lateinit var adapterTZ : DropdownTimeAdapter

    /**
     * Both flags keep their true defaults until setTimeView reads the question, and 12-hour mode
     * stays on if timeFormat matches neither known type.
     */
    private var isTwelveHourTF: Boolean = true
    private var isAllowTZ: Boolean = true

    /**
     * NOT_SELECTED for the numbers and an empty string for format and zone mark a part the user
     * has not picked yet.
     */
    private var selectedTimeHour: Int = NOT_SELECTED
    private var selectedTimeMin: Int = NOT_SELECTED
    private var selectedTF: String = ""
    private var selectedTZ: String = ""

    companion object {
        const val NOT_SELECTED: Int = -1
        /**
         * Reported while only some parts are chosen, and setUserAnswer skips parsing a stored
         * answer equal to this marker.
         */
        const val ANSWER_IN_PROGRESS : String ="inprogress"
        const val TYPE_TIME_HOUR : Int = 1
        const val TYPE_TIME_MIN : Int = 2
        const val TYPE_TIME_FORMAT : Int = 3
        const val TYPE_TIME_ZONE : Int = 4
    }

    /**
     * Format and zone count as missing only when their spinner is in use, so in 24-hour mode
     * without zones, hour 9 and minute 5 already give the full answer "09:05".
     */
    private fun checkUserAnswer() {
        val tzNoAnswer : Boolean = if (isAllowTZ) selectedTZ.isEmpty() else false
        val tfNoAnswer : Boolean = if (isTwelveHourTF) selectedTF.isEmpty() else false

        if( (selectedTimeHour != NOT_SELECTED) && (selectedTimeMin != NOT_SELECTED) && !tzNoAnswer && !tfNoAnswer) {
            val hour = String.format("%02d", selectedTimeHour)
            val minute = String.format("%02d", selectedTimeMin)
            var selectedTime = "$hour:$minute"
            // With both extras on, the same picks plus "PM" and "UTC" become "09:05 PM UTC", the
            // layout setUserAnswer expects.
            if (isTwelveHourTF) selectedTime += " $selectedTF"
            if (isAllowTZ) selectedTime += " $selectedTZ"
            onQuestionInteraction(selectedTime)
        } else if( (selectedTimeHour == NOT_SELECTED) && (selectedTimeMin == NOT_SELECTED) && tzNoAnswer && tfNoAnswer){
            onQuestionCleared()
        } else {
            onQuestionInteraction(ANSWER_IN_PROGRESS)
        }
    }

    private fun getTimeFormatList() : ArrayList<String> {
        val tf : ArrayList<String> = ArrayList()
        tf.add("AM")
        tf.add("PM")
        return tf
    }

    private fun getTimeHourList() : ArrayList<String> {
        val hourList: ArrayList<String> = ArrayList()
        // In 12-hour mode the list runs 00 to 11, so a list index always equals the hour value it
        // shows.
        val hoursByTF = if (isTwelveHourTF) 12 else 24
        for (count in 0 until hoursByTF) {
            val hour = String.format("%02d", count)
            hourList.add(hour)
        }
        return hourList
    }

    private fun getTimeMinList() : ArrayList<String> {
        val minList: ArrayList<String> = ArrayList()
        for (count in 0 until 60) {
            val minute = String.format("%02d", count)
            minList.add(minute)
        }
        return minList
    }

    private fun getTimeZoneList() : ArrayList<String> {
        val tzList: ArrayList<String> = ArrayList()
        // The device's default zone goes first, and the contains check keeps it from being added a
        // second time from the full ID list.
        val defaultTimeZone = TimeZone.getDefault()
        tzList.add(defaultTimeZone.id)
        for (displayID in TimeZone.getAvailableIDs()) {
            if (!tzList.contains(displayID)) {
                tzList.add(displayID)
            }
        }
        return tzList
    }

    /**
     * Spinner positions are list index plus one, matching the position-1 in onItemClick, and hour
     * and minute use their value directly because each equals its list index.
     */
    private fun selectTime() {
        if (selectedTF.isNotEmpty()) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF)!!.setSelection(getTimeFormatList().indexOf(selectedTF)+1)
        if (selectedTZ.isNotEmpty()) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ)!!.setSelection(getTimeZoneList().indexOf(selectedTZ)+1)
        if (selectedTimeHour != NOT_SELECTED) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour)!!.setSelection(selectedTimeHour+1)
        if (selectedTimeMin != NOT_SELECTED) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin)!!.setSelection(selectedTimeMin+1)
    }

    private fun setAdapterHour() {
        adapterHour = DropdownTimeAdapter(context, getTimeHourList(), TYPE_TIME_HOUR, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour)?.adapter = adapterHour
    }

    private fun setAdapterMin() {
        adapterMin = DropdownTimeAdapter(context, getTimeMinList(), TYPE_TIME_MIN, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin)?.adapter = adapterMin
    }

    private fun setAdapterTF() {
        adapterTF = DropdownTimeAdapter(context, getTimeFormatList(), TYPE_TIME_FORMAT, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF)?.adapter = adapterTF
    }

    private fun setAdapterTZ() {
        adapterTZ = DropdownTimeAdapter(context, getTimeZoneList(), TYPE_TIME_ZONE, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ)?.adapter = adapterTZ
    }

    private fun setTimeView(question: TimeQuestion) {
        val timeFormat = question.timeFormat
        if (timeFormat == TimeQuestion.TimeFormat.TWELVE_HOUR.type) {
            isTwelveHourTF = true
        } else if (timeFormat == TimeQuestion.TimeFormat.TWENTY_FOUR_HOUR.type) {
            isTwelveHourTF = false
        }
        isAllowTZ = question.allowTimezone
        // These lookups use !!, so the layout must contain both spinners even when they end up
        // hidden.
        if (!isTwelveHourTF) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF)!!.visibility = View.GONE
        if (!isAllowTZ) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ)!!.visibility = View.GONE
        // All four adapters are built even for hidden spinners, so onItemClick and selectTime can
        // use any type.
        setAdapterHour()
        setAdapterMin()
        setAdapterTF()
        setAdapterTZ()
    }

    private fun setUserAnswer() {
        // Parsing relies on fixed offsets: "09:30 PM UTC" gives hour 9, minute 30, format "PM" and
        // zone "UTC", while in 24-hour mode "21:30 UTC" takes the zone from index 6.
        val answer = viewModel.answer!!.answer
        if (answer != ANSWER_IN_PROGRESS) {
            selectedTimeHour = answer.substring(0, 2).toInt()   // "12:03 PM"
            selectedTimeMin = answer.substring(3,5).toInt()
            if (isTwelveHourTF) {
                selectedTF = answer.substring(6, 8)
                if (isAllowTZ) selectedTZ = answer.substring(9, answer.length)
            } else {
                if (isAllowTZ) selectedTZ = answer.substring(6,answer.length)
            }
            selectTime()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each spinner gets its own drawable from getDrawable, restyled with a 3dp keyline stroke
        // and a transparent fill.
        val hourBackground = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val minuteBackground = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val timeZoneBackground = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val timeFormatBackground = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val strokeWidth = DimensionUtil.dpToPx(context,3f)
        hourBackground.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        hourBackground.setColor(Color.TRANSPARENT)
        minuteBackground.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        minuteBackground.setColor(Color.TRANSPARENT)
        timeZoneBackground.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        timeZoneBackground.setColor(Color.TRANSPARENT)
        timeFormatBackground.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        timeFormatBackground.setColor(Color.TRANSPARENT)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour)!!.background = hourBackground
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin)!!.background = minuteBackground
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ)!!.background = timeZoneBackground
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF)!!.background = timeFormatBackground
    }

    /**
     * Adapter positions are one higher than list indices, so position 1 maps to the first entry,
     * such as hour "00".
     */
    override fun onItemClick(position: Int, type: Int) {
        when(type) {
            TYPE_TIME_HOUR -> {
                selectedTimeHour = getTimeHourList()[position-1].toInt()
                // Calling onDetachedFromWindow on the spinner is how each branch closes the
                // dropdown after a pick.
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour)?.onDetachedFromWindow()
            }
            TYPE_TIME_MIN -> {
                selectedTimeMin = getTimeMinList()[position-1].toInt()
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin)?.onDetachedFromWindow()
            }
            TYPE_TIME_FORMAT -> {
                selectedTF = getTimeFormatList()[position-1]
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF)?.onDetachedFromWindow()
            }
            TYPE_TIME_ZONE -> {
                selectedTZ = getTimeZoneList()[position-1]
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ)?.onDetachedFromWindow()
            }
        }
        // Selections are re-applied to all spinners before the answer is checked, so the shown
        // values match the stored fields.
        selectTime()
        checkUserAnswer()
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        // The validator is attached after the super call, which hands over the view models.
        viewModel.validator = TimeValidator()
    }

    /**
     * setTimeView must run before setUserAnswer, because parsing depends on isTwelveHourTF and
     * isAllowTZ and selectTime needs the adapters in place.
     */
    override fun bindObject(question: TimeQuestion) {
        super.bindObject(question)
        setTimeView(question)
        if (viewModel.isAnswered) setUserAnswer()
        // While the answer key is shown, the card is disabled so the restored answer cannot be
        // changed.
        if (viewModel.isViewingAnswersKey) isEnabled = false
    }
}

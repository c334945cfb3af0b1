/*
 * A survey card for a date question: the user picks month, day and year from dropdown spinners or
 * a calendar dialog, and the card reports a formatted date string to its view model. bindObject
 * calls setDateView, which shows one of two day spinners and one of two year spinners for the
 * question's format, wires the calendar icon and fills the three adapters; if the question is
 * answered, setUserAnswer then parses the stored answer back into selectedMonth, selectedDay and
 * selectedYear. Spinner picks arrive through onItemClick and dialog picks through
 * onDateSetListener. Both update those three shared fields, move the spinners with selectDate and
 * call checkUserAnswer, which sends a full date, the ANSWER_IN_PROGRESS marker or a clear. Months
 * are kept 1-based in the fields, while Calendar and the dialog use 0-based months.
 */
package com.sydato.survey.view.card

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import com.sydato.survey.R
import com.sydato.survey.adapter.DropdownDateAdapter
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.DateQuestion
import com.sydato.survey.validator.DateValidator
import com.sydato.survey.view.CollapsableSpinner
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.CompatDatePickerDialog
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil

import java.text.SimpleDateFormat
import java.util.Calendar

class DateQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<DateQuestion>(context, attrs), DropdownDateAdapter.SpinnerItemClickListener {

    /**
     * Day of month, 1-based, or NOT_SELECTED (0) until picked; together with selectedMonth and
     * selectedYear it is the whole selection state read by selectDate and checkUserAnswer.
     */
    private var selectedDay = NOT_SELECTED

    /**
     * Month held 1-based (1 = January), unlike Calendar; every Calendar or dialog call subtracts 1
     * from it.
     */
    private var selectedMonth = NOT_SELECTED

    /**
     * Full calendar year, for example 1990, not a spinner position; spinner positions are derived
     * as year - 1900 + 1.
     */
    private var selectedYear = NOT_SELECTED

    /**
     * Replaced by setAdapterDay whenever the month changes, or the year changes while a month is
     * picked, because the day count depends on both.
     */
    private lateinit var adapterDay: DropdownDateAdapter

    private lateinit var adapterMonth: DropdownDateAdapter

    private lateinit var adapterYear: DropdownDateAdapter

    /**
     * Defaults to MONTH_DAY_YEAR until setDateView matches a known format; setUserAnswer and
     * checkUserAnswer both pick their SimpleDateFormat pattern from it.
     */
    private var dateFormat: String = DateQuestion.DateFormat.MONTH_DAY_YEAR.type

    /**
     * The TYPE_DATE_* values tag each adapter so onItemClick knows which kind of spinner reported;
     * ANSWER_IN_PROGRESS is the answer stored while only some parts of the date are picked.
     */
    companion object {
        const val TYPE_DATE_MONTH = 1
        const val TYPE_DATE_DAY = 2
        const val TYPE_DATE_YEAR = 3
        const val NOT_SELECTED = 0
        const val ANSWER_IN_PROGRESS = "inprogress"
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Each spinner gets card_bgd with a keyline-coloured stroke of 3dp, converted to pixels,
        // and a transparent fill.
        val monthBackground = getContext().getDrawable(R.drawable.card_bgd) as GradientDrawable
        val dayType1Background = getContext().getDrawable(R.drawable.card_bgd) as GradientDrawable
        val dayType2Background = getContext().getDrawable(R.drawable.card_bgd) as GradientDrawable
        val yearBackground = getContext().getDrawable(R.drawable.card_bgd) as GradientDrawable
        val keylineStroke = DimensionUtil.dpToPx(context, 3f)
        monthBackground.setStroke(keylineStroke, AppThemeUtil.getColor(context, R.color.card_keyline))
        monthBackground.setColor(Color.TRANSPARENT)
        dayType1Background.setStroke(keylineStroke, AppThemeUtil.getColor(context, R.color.card_keyline))
        dayType1Background.setColor(Color.TRANSPARENT)
        dayType2Background.setStroke(keylineStroke, AppThemeUtil.getColor(context, R.color.card_keyline))
        dayType2Background.setColor(Color.TRANSPARENT)
        yearBackground.setStroke(keylineStroke, AppThemeUtil.getColor(context, R.color.card_keyline))
        yearBackground.setColor(Color.TRANSPARENT)

        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth).background = monthBackground
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).background = dayType1Background
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).background = dayType2Background
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).background = yearBackground
        // Both year spinners share yearBackground; a state change on one drawable affects both.
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).background = yearBackground
    }

    /**
     * Only one day spinner and one year spinner are visible, chosen by the date format. An unknown
     * format leaves the visibilities and dateFormat unchanged.
     */
    private fun setDateView(question: DateQuestion) {
        // MONTH_DAY_YEAR and YEAR_MONTH_DAY both use DayType1; the two formats ending in a year
        // show Year2, and YEAR_MONTH_DAY shows Year1.
        if (question.dateFormat == DateQuestion.DateFormat.MONTH_DAY_YEAR.type) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).visibility = View.VISIBLE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).visibility = View.GONE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).visibility = View.GONE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).visibility = View.VISIBLE
            this.dateFormat = DateQuestion.DateFormat.MONTH_DAY_YEAR.type
        } else if (question.dateFormat == DateQuestion.DateFormat.DAY_MONTH_YEAR.type) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).visibility = View.GONE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).visibility = View.VISIBLE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).visibility = View.GONE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).visibility = View.VISIBLE
            this.dateFormat = DateQuestion.DateFormat.DAY_MONTH_YEAR.type
        } else if (question.dateFormat == DateQuestion.DateFormat.YEAR_MONTH_DAY.type) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).visibility = View.VISIBLE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).visibility = View.GONE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).visibility = View.VISIBLE
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).visibility = View.GONE
            this.dateFormat = DateQuestion.DateFormat.YEAR_MONTH_DAY.type
        }

        // Until all three parts are picked the dialog opens on today's date; after that it opens
        // on the chosen date.
        findViewById<ImageView>(R.id.iconCalendar).setOnClickListener {
            if (selectedMonth == NOT_SELECTED || selectedDay == NOT_SELECTED
                    || selectedYear == NOT_SELECTED) {
                CompatDatePickerDialog(context, onDateSetListener, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show()
            } else {
                // selectedMonth - 1 gives the dialog the 0-based month it expects, so March (3) is
                // passed as 2.
                CompatDatePickerDialog(context, onDateSetListener, selectedYear, selectedMonth - 1, selectedDay).show()
            }
        }

        // All adapters are rebuilt on each bind, and the day list starts as January's 31 entries.
        setAdapterMonth()
        setAdapterDay(Calendar.JANUARY)
        setAdapterYear()
    }

    /**
     * month is 0-based, as Calendar uses. The day is set to 1 first so that setting the month
     * cannot roll over; for example, the 31st moved into February would spill into March. The year
     * is the selected one, or the current one until a year is picked, so February follows that
     * year's leap rule.
     */
    private fun getDaysForMonth(month: Int): ArrayList<String> {
        val calendar = Calendar.getInstance()
        val days = ArrayList<String>()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        if (selectedYear != NOT_SELECTED) calendar.set(Calendar.YEAR, selectedYear)
        calendar.set(Calendar.MONTH, month)
        val maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Entries run from "1" to the last day, for example "1" to "29" for February 2024.
        for (i in 0 until maxValue) {
            days.add((i + 1).toString())
        }

        return days
    }

    private fun getMonthList(): ArrayList<String> {
        // Short month names in the default locale, for example "Jan". Index 0 is January, while
        // selectDate passes selectedMonth, one more than the index, as the spinner position.
        val monthFormat = SimpleDateFormat("MMM")
        val items = ArrayList<String>()
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        for (i in Calendar.JANUARY..Calendar.DECEMBER) {
            calendar.set(Calendar.MONTH, i)
            items.add(monthFormat.format(calendar.timeInMillis))
        }

        return items
    }

    private fun getYearList(): ArrayList<String> {
        // 201 entries from 1900 to 2100; index i holds 1900 + i, so 1990 sits at index 90 and is
        // selected as position 91.
        val startYear = 1900
        val endYear = 2100

        val years = ArrayList<String>()
        for (i in startYear..endYear) {
            years.add(i.toString())
        }

        return years
    }

    /**
     * Restores the three fields from a stored answer. The in-progress marker is skipped, so a
     * partial pick is not restored. Text that does not fit the pattern makes parse throw
     * ParseException, and that exception is not caught here.
     */
    private fun setUserAnswer() {
        val answer = viewModel.answer!!.answer
        if (answer != ANSWER_IN_PROGRESS) {
            var simpleDateFormat: SimpleDateFormat
            // These patterns must match those in checkUserAnswer, since this parses what that
            // method wrote; "03/15/2024" under MONTH_DAY_YEAR gives month 3, day 15 and year 2024.
            if (dateFormat == DateQuestion.DateFormat.MONTH_DAY_YEAR.type) {
                simpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
            } else if (dateFormat == DateQuestion.DateFormat.DAY_MONTH_YEAR.type) {
                simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            } else {
                simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            }

            val calendar = Calendar.getInstance()
            calendar.setTime(simpleDateFormat.parse(answer))
            // Adds 1 to turn Calendar's 0-based month into the field's 1-based one.
            selectedMonth = calendar.get(Calendar.MONTH) + 1
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
            selectedYear = calendar.get(Calendar.YEAR)

            selectDate()
        }
    }

    /**
     * The dialog sets all three fields at once, so checkUserAnswer always sends a full date from
     * here; monthOfYear is 0-based, hence the + 1.
     */
    private var onDateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            selectedMonth = monthOfYear + 1
            selectedDay = dayOfMonth
            selectedYear = year
            selectDate()

            checkUserAnswer()
        }
    }

    /**
     * Has three outcomes. If all parts are set, it sends a formatted date; if none is set, it
     * clears the answer; a mix stores ANSWER_IN_PROGRESS, which DateValidator treats as in
     * progress, not valid.
     */
    private fun checkUserAnswer() {
        if (selectedMonth != NOT_SELECTED && selectedDay != NOT_SELECTED
                && selectedYear != NOT_SELECTED) {
            val calendar = Calendar.getInstance()
            // Calendar.set takes a 0-based month. The current time of day stays in the calendar,
            // but the pattern drops it; month 3, day 15, year 2024 under DAY_MONTH_YEAR gives
            // "15/03/2024".
            calendar.set(selectedYear, selectedMonth - 1, selectedDay)
            var simpleDateFormat: SimpleDateFormat
            if (dateFormat == DateQuestion.DateFormat.MONTH_DAY_YEAR.type) {
                simpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
            } else if (dateFormat == DateQuestion.DateFormat.DAY_MONTH_YEAR.type) {
                simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            } else {
                simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            }

            onQuestionInteraction(simpleDateFormat.format(calendar.time))
        } else if (selectedMonth == NOT_SELECTED && selectedDay == NOT_SELECTED
                && selectedYear == NOT_SELECTED) {
            onQuestionCleared()
        } else {
            onQuestionInteraction(ANSWER_IN_PROGRESS)
        }
    }

    /**
     * Moves only the spinners whose part is picked and leaves the rest as they are. Both day
     * spinners and both year spinners are set whether they are visible or not.
     */
    private fun selectDate() {
        if (selectedMonth != NOT_SELECTED) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth).setSelection(selectedMonth)
        }

        if (selectedDay != NOT_SELECTED) {
            if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1) != null) {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).setSelection(selectedDay)
            }

            if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2) != null) {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).setSelection(selectedDay)
            }
        }

        if (selectedYear != NOT_SELECTED) {
            if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1) != null) {
                // Turns the year into a spinner position, for example 2024 - 1900 + 1 = 125.
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1)
                        .setSelection(selectedYear - 1900 + 1)
            }

            if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2) != null) {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2)
                        .setSelection(selectedYear - 1900 + 1)
            }
        }
    }

    /**
     * month is 0-based. Each call builds a new adapter and puts it on both day spinners.
     */
    private fun setAdapterDay(month: Int) {
        val items = getDaysForMonth(month)
        adapterDay = DropdownDateAdapter(context, items, TYPE_DATE_DAY, this)
        // A day past the end of the new month (the 31st, then February) becomes its last day.
        selectedDay = minOf(selectedDay, items.size)

        if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1) != null) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).adapter = adapterDay
        }

        if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2) != null) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).adapter = adapterDay
        }
    }

    private fun setAdapterMonth() {
        val items = getMonthList()
        adapterMonth = DropdownDateAdapter(context, items, TYPE_DATE_MONTH, this)

        if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth) != null) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth).adapter = adapterMonth
        }
    }

    private fun setAdapterYear() {
        val items = getYearList()
        adapterYear = DropdownDateAdapter(context, items, TYPE_DATE_YEAR, this)

        if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1) != null) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).adapter = adapterYear
        }

        if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2) != null) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).adapter = adapterYear
        }
    }

    override fun onItemClick(value: Int, type: Int) {
        when (type) {
            TYPE_DATE_MONTH -> {
                // setAdapterDay reads only selectedYear and selectedDay, so setting selectedMonth
                // afterwards does not change the list. It can lower selectedDay: day 31 followed
                // by February becomes 28 or 29.
                setAdapterDay(value - 1)
                if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth) != null) {
                    findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth).onDetachedFromWindow()
                }
                selectedMonth = value
            }

            TYPE_DATE_DAY -> {
                if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1) != null) {
                    findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).onDetachedFromWindow()
                }

                if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2) != null) {
                    findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).onDetachedFromWindow()
                }

                selectedDay = value
            }

            TYPE_DATE_YEAR -> {
                if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1) != null) {
                    findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).onDetachedFromWindow()
                }

                if (findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2) != null) {
                    findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).onDetachedFromWindow()
                }
                // Position 1 maps to 1900, so position 125 gives 2024.
                selectedYear = value + 1900 - 1
                // February's length follows the year.
                if (selectedMonth != NOT_SELECTED) setAdapterDay(selectedMonth - 1)
            }
            else -> {
            }
        }

        // Re-applies every selection, which is needed after a month or year change replaced the
        // day adapter and may have clamped the day.
        selectDate()

        checkUserAnswer()
    }

    /**
     * Attaching DateValidator makes the in-progress marker from checkUserAnswer count as in
     * progress rather than as a valid answer.
     */
    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        viewModel.setValidator(DateValidator())
    }

    override fun bindObject(question: DateQuestion) {
        super.bindObject(question)
        // setDateView must run first: it sets dateFormat, which setUserAnswer uses to choose the
        // parse pattern.
        setDateView(question)

        // A stored answer is restored only when the question is answered, and setUserAnswer itself
        // skips the in-progress marker.
        if (viewModel.isAnswered) {
            setUserAnswer()
        }
        // In answer-key mode the card itself is disabled.
        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
        }
        // Unanswered cards stop here and leave the answer-key views as the layout set them.
        if (!viewModel.isAnswered) {
            return
        }

        // Hides the answer key and the correct title for an answered card that is not in
        // answer-key mode.
        if (!viewModel.isViewingAnswersKey) {
            val answerKeyTextView = findViewById<TextView>(R.id.answerKey)
            answerKeyTextView.visibility = View.GONE

            val correctTitleTextView = findViewById<TextView>(R.id.correctTitle)
            correctTitleTextView.visibility = View.GONE
        }
    }
}

/*
 * Spinner adapter for one part of a time (hour, minute, format or timezone) that offsets positions
 * by a leading placeholder row: getCount adds one, and position p shows choices[p - 1]. The closed
 * spinner shows the placeholder label at position 0. The drop-down hides that row, lays out real
 * choices in multi-line rows with a divider on all but the last, and reports clicks with the
 * adapter position and type.
 */
package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import com.sydato.survey.R
import com.sydato.survey.view.card.TimeQuestionCard
import com.sydato.ui.component.Keyline

class DropdownTimeAdapter(context: Context, private var choices: MutableList<String>, var type: Int,  private val spinnerItemClickListener: SpinnerItemClickListener) :
    ArrayAdapter<String>(context, 0, choices) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    interface SpinnerItemClickListener {
        fun onItemClick(position: Int, type: Int)
    }

    override fun getCount(): Int {
        // Adjust choices for empty first item
        return super.getCount() + 1
    }

    /**
     * Position is at least 1 here, since both callers send position 0 to initialSelection.
     */
    private fun getCustomView(position: Int, row: View): View {
        val tvMultilineSpinnerItem = row.findViewById<TextView>(R.id.spinnerItemLabel)
        // Adjusted for empty leading item from parent.
        val choice = choices[position - 1]
        tvMultilineSpinnerItem.text = choice
        return row
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val convertView: View
        // Empty leading view
        if (position == 0) {
            // Empty leading item
            convertView = initialSelection(parent, true)
        } else {
            // Still inside the real content...
            convertView = inflater.inflate(R.layout.multiline_spinner_row, parent, false)
            // Position choices.size is the final real row; with 24 choices, position 24 shows
            // choices[23] without its divider.
            if ((position == choices.size)) {
                val keyline = convertView.findViewById<Keyline>(R.id.keyline)
                keyline.visibility = View.GONE
            }

            val view = getCustomView(position, convertView)
            // getCustomView returns the same row it was given, so the click listener lands on the
            // returned convertView; the position passed is one above the choice index.
            view.setOnClickListener(View.OnClickListener { spinnerItemClickListener.onItemClick(position, type) })
        }
        return convertView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        if (position == 0) {
            // Empty leading item
            view = initialSelection(parent, false)
        } else {
            // Still inside the real content...
            val hintView = convertView ?: inflater.inflate(R.layout.spinner_hint, parent, false)
            view = getCustomView(position, hintView)
        }
        return view
    }

    private fun initialSelection(parent: ViewGroup, isDropDown: Boolean): View {
        val leadingView =
            inflater.inflate(R.layout.spinner_hint, parent, false) as RelativeLayout
        // The time format gets a blank label; any other type leaves the layout's own label text.
        when (type) {
            TimeQuestionCard.TYPE_TIME_HOUR -> leadingView.findViewById<TextView>(R.id.spinnerItemLabel).text = "HH"
            TimeQuestionCard.TYPE_TIME_MIN -> leadingView.findViewById<TextView>(R.id.spinnerItemLabel).text = "MM"
            TimeQuestionCard.TYPE_TIME_FORMAT -> leadingView.findViewById<TextView>(R.id.spinnerItemLabel).text = ""
            TimeQuestionCard.TYPE_TIME_ZONE -> leadingView.findViewById<TextView>(R.id.spinnerItemLabel).text = "Timezone"

        }
        // Drop-down placeholders are also made GONE, so the list starts with the first real
        // choice.
        if (isDropDown) {
            val params = leadingView.layoutParams
            params.height = 1  // So it doesn't take up any space.
            leadingView.layoutParams = params
            leadingView.visibility = View.GONE
        }
        return leadingView
    }
}

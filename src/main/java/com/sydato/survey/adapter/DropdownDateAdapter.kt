/*
 * Spinner adapter for one part of a date (month, day or year) that puts a placeholder row ahead of
 * the given choices, so every adapter position p maps to choices[p - 1]. The closed spinner shows
 * the placeholder's label at position 0, while the drop-down list hides that row and shows each
 * real choice in a multi-line row. Clicking a drop-down row reports its adapter position and the
 * adapter's type to the listener, so position 1 means the first choice.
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
import com.sydato.survey.view.card.DateQuestionCard
import com.sydato.ui.component.Keyline

class DropdownDateAdapter(
    context: Context,
    private var choices: MutableList<String>,
    var type: Int,
    private val spinnerItemClickListener: SpinnerItemClickListener
) :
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
     * Callers route position 0 to initialSelection, so here position is at least 1 and
     * choices[position - 1] is in range.
     */
    private fun getCustomView(position: Int, row: View): View {
        val tvMultilineSpinnerItem = row.findViewById<TextView>(R.id.spinnerItemLabel)
        // Adjusted for empty leading item from parent.
        val choice = choices[position - 1]
        tvMultilineSpinnerItem.text = choice
        return row
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        // Empty leading view
        if (position == 0) {
            convertView = initialSelection(parent, true)
            return convertView
        }

        // Still inside the real content...
        convertView = inflater.inflate(R.layout.multiline_spinner_row, parent, false)
        // The last real row has position choices.size; e.g. with three choices, position 3 shows
        // choices[2] and drops its divider.
        if ((position == choices.size)) {
            val keyline = convertView.findViewById<Keyline>(R.id.keyline)
            keyline.visibility = View.GONE
        }

        convertView = getCustomView(position, convertView)
        // The listener gets the adapter position, which is one more than the choice index.
        convertView.setOnClickListener(View.OnClickListener { spinnerItemClickListener.onItemClick(position, type) })
        return convertView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        // Empty leading view
        if (position == 0) {
            convertView = initialSelection(parent, false)
            return convertView
        }

        // Still inside the real content...
        val hintView = convertView ?: inflater.inflate(R.layout.spinner_hint, parent, false)
        convertView = getCustomView(position, hintView)
        return convertView
    }

    private fun initialSelection(parent: ViewGroup, isDropDown: Boolean): View {
        val leadingView =
            inflater.inflate(R.layout.spinner_hint, parent, false) as RelativeLayout

        // Any other type leaves the layout's own label text.
        when (type) {
            DateQuestionCard.TYPE_DATE_MONTH -> leadingView.findViewById<TextView>(R.id.spinnerItemLabel).text = "Mon"
            DateQuestionCard.TYPE_DATE_DAY -> leadingView.findViewById<TextView>(R.id.spinnerItemLabel).text = "Day"
            DateQuestionCard.TYPE_DATE_YEAR -> leadingView.findViewById<TextView>(R.id.spinnerItemLabel).text = "Year"
        }
        // In the drop-down the placeholder is shrunk to 1 px and made GONE so it takes no visible
        // row; in the closed spinner it stays visible as the prompt.
        if (isDropDown) {
            val params= leadingView.layoutParams
            params.height = 1
            leadingView.setLayoutParams(params)
            leadingView.visibility = View.GONE
        }
        return leadingView
    }
}

/*
 * Rebuilds the grid on each bind, with a label and a horizontal RadioGroup for every row, each
 * pre-checked from the saved answer's ids by row index. Each check updates that row's slot in
 * chosen, and the answer is kept only once no slot is null; until then, nothing is reported to the
 * view model or the listener.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.sydato.survey.R
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.GridQuestion
import com.sydato.survey.view.SurveyItemView

/**
 * Each row with one radio button a column. The answer, the chosen column ids in row order, is
 * kept once every row has its column.
 */
class GridQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<GridQuestion>(context, attrs) {

    override fun bindObject(question: GridQuestion) {
        super.bindObject(question)
        val table = findViewById<LinearLayout>(R.id.gridRows)
        // Rows left from an earlier binding are removed, so they don't pile up.
        table.removeAllViews()
        val saved = viewModel.answer?.multipleChoiceAnswerIds ?: emptyList()
        // A saved answer shorter than the rows leaves nulls: saved [7, 9] for three rows gives [7,
        // 9, null].
        val chosen = MutableList<Int?>(question.rows.size) { saved.getOrNull(it) }

        question.rows.forEachIndexed { row, rowChoice ->
            table.addView(TextView(context).also { it.text = rowChoice.text.getWithDefaultLocale() })
            val group = RadioGroup(context)
            group.orientation = RadioGroup.HORIZONTAL
            // isEnabled hands the card's enabled state to the new buttons.
            SingleSelectionQuestionCard.addChoiceButtons(group, question.columns, chosen[row], isEnabled)
            group.setOnCheckedChangeListener { _, checkedId ->
                chosen[row] = SingleSelectionQuestionCard.choiceId(group, checkedId)
                if (chosen.all { it != null }) {
                    // The answer lists the column ids in row order, one id for each row.
                    onQuestionInteraction(UserAnswer(question.uuid, question.type, chosen.map { it!! }))
                }
            }
            table.addView(group)
        }
    }
}

/*
 * Shows a multiple-selection question as a column of check boxes, one for each choice, checked
 * from the saved answer's choice ids. Each change reports the ids of every checked box in choice
 * order, or clears the answer when no box is checked.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import com.sydato.survey.R
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.view.SurveyItemView

/**
 * One check box a choice; the answer is the ids of all those checked, and none clears it.
 */
class MultipleSelectionQuestionCard(context: Context, attrs: AttributeSet) :
    SurveyItemView<MultipleChoiceListQuestion.MultipleSelectionQuestion>(context, attrs) {

    override fun bindObject(question: MultipleChoiceListQuestion.MultipleSelectionQuestion) {
        super.bindObject(question)
        val list = findViewById<LinearLayout>(R.id.choices)
        list.removeAllViews()
        // A missing answer or a missing id list means no box starts checked.
        val chosen = viewModel.answer?.multipleChoiceAnswerIds ?: emptyList()
        val boxes = question.choices.map { choice ->
            CheckBox(context).also {
                it.text = choice.text.getWithDefaultLocale()
                it.isChecked = choice.id in chosen
                it.isEnabled = isEnabled
                list.addView(it)
            }
        }
        // Listeners are set only after every box exists and has its saved state, so restoring that
        // state reports nothing. Each listener reads the whole boxes list, which has the same
        // order as question.choices.
        for (box in boxes) {
            box.setOnCheckedChangeListener { _, _ ->
                val ids = question.choices.filterIndexed { i, _ -> boxes[i].isChecked }.map { it.id }
                if (ids.isEmpty()) onQuestionCleared() else onQuestionInteraction(UserAnswer(question.uuid, question.type, ids))
            }
        }
    }
}

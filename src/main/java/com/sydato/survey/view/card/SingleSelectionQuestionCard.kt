package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.sydato.survey.R
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.model.question.MultipleChoiceQuestion
import com.sydato.survey.view.SurveyItemView

/**
 * One radio button a choice; the answer is the id of the one checked.
 */
class SingleSelectionQuestionCard(context: Context, attrs: AttributeSet) :
    SurveyItemView<MultipleChoiceListQuestion.SingleSelectionQuestion>(context, attrs) {

    override fun bindObject(question: MultipleChoiceListQuestion.SingleSelectionQuestion) {
        super.bindObject(question)
        val group = findViewById<RadioGroup>(R.id.choices)
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        addChoiceButtons(group, question.choices, viewModel.answer?.multipleChoiceAnswerIds?.firstOrNull(), isEnabled)
        group.setOnCheckedChangeListener { _, checkedId ->
            onQuestionInteraction(UserAnswer(question.uuid, question.type, choiceId(group, checkedId)))
        }
    }

    companion object {
        /**
         * One radio button a choice in the group, tagged with the choice's id; the chosen one is
         * checked.
         */
        internal fun addChoiceButtons(group: RadioGroup, choices: List<MultipleChoiceQuestion.Choice>, chosen: Int?, enabled: Boolean) {
            for (choice in choices) {
                val button = RadioButton(group.context)
                button.id = View.generateViewId()
                button.text = choice.text.getWithDefaultLocale()
                button.tag = choice.id
                button.isEnabled = enabled
                group.addView(button)
                if (choice.id == chosen) group.check(button.id)
            }
        }

        /** The id of the choice whose button is checkedId. */
        internal fun choiceId(group: RadioGroup, checkedId: Int): Int = group.findViewById<View>(checkedId).tag as Int
    }
}

package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.sydato.survey.R
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.MultipleChoiceListQuestion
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
        val chosen = viewModel.answer?.multipleChoiceAnswerIds?.firstOrNull()
        for (choice in question.choices) {
            val button = RadioButton(context)
            button.id = View.generateViewId()
            button.text = choice.text.getWithDefaultLocale()
            button.tag = choice.id
            button.isEnabled = isEnabled
            group.addView(button)
            if (choice.id == chosen) group.check(button.id)
        }
        group.setOnCheckedChangeListener { _, checkedId ->
            val choiceId = group.findViewById<View>(checkedId).tag as Int
            onQuestionInteraction(UserAnswer(question.uuid, question.type, choiceId))
        }
    }
}

/*
 * Fills a Spinner with a placeholder row followed by the question's choices and shows the saved
 * choice from the view model. It then listens for picks: picking a choice keeps that choice's id
 * as the answer, and going back to the placeholder clears an answer that was already kept.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.sydato.survey.R
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.MultipleChoiceDropdownQuestion
import com.sydato.survey.view.SurveyItemView

/**
 * The choices in a dropdown below a placeholder row; the answer is the id of the choice picked.
 */
class DropdownQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<MultipleChoiceDropdownQuestion>(context, attrs) {

    override fun bindObject(question: MultipleChoiceDropdownQuestion) {
        super.bindObject(question)
        val spinner = findViewById<Spinner>(R.id.dropdownSpinner)
        val rows = listOf(context.getString(R.string.SURVEY_DROPDOWN_HINT)) + question.choices.map { it.text.getWithDefaultLocale() }
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, rows)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The old listener, which refers to the previously bound question, is removed before the
        // adapter and selection change.
        spinner.onItemSelectedListener = null
        spinner.adapter = adapter
        // Only the first id is used. With no answer, chosen is null, indexOfFirst gives -1, and
        // the selection lands on the placeholder at 0.
        val chosen = viewModel.answer?.multipleChoiceAnswerIds?.firstOrNull()
        // Position 0 is the placeholder, so choice i sits at position i + 1.
        spinner.setSelection(question.choices.indexOfFirst { it.id == chosen } + 1)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 2, for example, maps to choices[1].
                if (position > 0) {
                    onQuestionInteraction(UserAnswer(question.uuid, question.type, question.choices[position - 1].id))
                } else if (viewModel.isAnswered) {
                    onQuestionCleared()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }
}

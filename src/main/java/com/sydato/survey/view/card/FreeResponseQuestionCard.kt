package com.sydato.survey.view.card

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.sydato.survey.R
import com.sydato.survey.model.question.FreeResponseQuestion
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.TextFieldBoxEditText

/**
 * The answer is the text typed; blank text clears it.
 */
class FreeResponseQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<FreeResponseQuestion>(context, attrs) {

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            if (editable.isNotBlank()) onQuestionInteraction(editable.toString()) else onQuestionCleared()
        }
    }

    override fun bindObject(question: FreeResponseQuestion) {
        super.bindObject(question)
        val entry = findViewById<TextFieldBoxEditText>(R.id.responseEntry)
        // The watcher is off while the saved answer is put back, so that is not a new answer.
        entry.removeTextChangedListener(textWatcher)
        entry.setText(viewModel.answer?.answer ?: "")
        entry.addTextChangedListener(textWatcher)
    }
}

/*
 * A survey card for an email question: text typed into the entry is reported to the card's answer
 * handling once typing has paused for 300 ms, and blank text clears the answer instead. Binding
 * fills both the editable entry and a read-only answer view from the view model, detaching the
 * text watcher while it does so. When answers are being viewed, the entry is hidden and the answer
 * text is shown in its place. Pressing Done on the keyboard clears focus and hides the keyboard.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.sydato.module_common.util.SoftKeyboardHelper
import com.sydato.survey.R
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.EmailQuestion
import com.sydato.survey.validator.EmailValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.TextFieldBoxEditText
import com.sydato.util.KeyboardUtil

class EmailQuestionCard
constructor(
        context: Context,
        attrs: AttributeSet
) : SurveyItemView<EmailQuestion>(context, attrs), SoftKeyboardHelper.Listener {

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Only the Done action is consumed; any other action returns false so its default handling
        // still runs.
        findViewById<TextFieldBoxEditText>(R.id.entry).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true

                    // Done is treated like a keyboard dismissal: focus leaves the entry first,
                    // then the keyboard is hidden.
                    onKeyboardDismissed()
                    KeyboardUtil.hideKeyboard(context, findViewById<TextFieldBoxEditText>(R.id.entry))
                }

                return handled
            }
        })
    }

    override fun onKeyboardDeployed() {
    }

    override fun onKeyboardDismissed() {
        findViewById<TextFieldBoxEditText>(R.id.entry).clearFocus()
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        // Each call installs a new EmailValidator on the view model.
        getViewModel().setValidator(EmailValidator())
    }

    override fun bindObject(question: EmailQuestion) {
        super.bindObject(question)
        // A rebind takes the watcher off first, so filling the entry reports nothing and the
        // watcher is added back once.
        findViewById<TextFieldBoxEditText>(R.id.entry).removeTextChangedListener(textWatcher)

        if (getViewModel().isAnswered) {
            // The !! relies on isAnswered meaning getAnswer() is non-null.
            findViewById<TextFieldBoxEditText>(R.id.entry).setText(getViewModel().getAnswer()!!.answer)
            findViewById<TextView>(R.id.answer).text = getViewModel().getAnswer()!!.answer
        } else {
            // Unanswered questions empty both views so that text from an earlier bind does not
            // remain.
            findViewById<TextFieldBoxEditText>(R.id.entry).text?.clear()
            findViewById<TextView>(R.id.answer).text = ""
        }

        findViewById<TextFieldBoxEditText>(R.id.entry).setSingleLine()
        // The dimension resource is truncated to whole pixels.
        findViewById<TextFieldBoxEditText>(R.id.entry).height = context.resources.getDimension(R.dimen.survey_email_edittext_height).toInt()

        // When answers are being viewed, the card is disabled and the entry is swapped for the
        // read-only answer text.
        if (getViewModel().isViewingAnswersKey) {
            this.isEnabled = false
            findViewById<TextFieldBoxEditText>(R.id.entry).visibility = View.GONE
            findViewById<TextView>(R.id.answer).visibility = View.VISIBLE
        }

        findViewById<TextFieldBoxEditText>(R.id.entry).addTextChangedListener(textWatcher)
    }

    // Reports the answer only once typing has paused for a moment
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // handler is null while the view is detached, and then nothing is cancelled or posted.
            // Each change cancels the pending report, so fast typing of "a@b" yields a single
            // report of "a@b".
            handler?.removeCallbacks(inputFinishedHandler)
        }

        override fun afterTextChanged(editable: Editable) {
            handler?.postDelayed(inputFinishedHandler, 300L)
        }
    }

    private val inputFinishedHandler = object : Runnable {
        override fun run() {
            // Text made only of whitespace counts as blank and clears the answer.
            if (findViewById<TextFieldBoxEditText>(R.id.entry).text!!.isNotBlank()) {
                onQuestionInteraction(findViewById<TextFieldBoxEditText>(R.id.entry).text.toString())
            } else {
                onQuestionCleared()
            }
        }
    }

}

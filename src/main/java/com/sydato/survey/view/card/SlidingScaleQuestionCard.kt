/*
 * Shows a sliding-scale question as a seek bar whose 0-based progress is shifted by the question's
 * minValue. Labels show both ends and the current value, and each move of the bar reports the
 * value as text.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import com.sydato.survey.R
import com.sydato.survey.model.question.SlidingScaleQuestion
import com.sydato.survey.view.SurveyItemView

/**
 * The answer is the slider's value, from the question's minValue to its maxValue, as text.
 */
class SlidingScaleQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<SlidingScaleQuestion>(context, attrs) {

    override fun bindObject(question: SlidingScaleQuestion) {
        super.bindObject(question)
        val slider = findViewById<SeekBar>(R.id.slider)
        val value = findViewById<TextView>(R.id.sliderValue)
        findViewById<TextView>(R.id.minLabel).text = question.minValue.toString()
        findViewById<TextView>(R.id.maxLabel).text = question.maxValue.toString()

        // The old listener is removed first, so setting max and progress while binding again
        // reports nothing.
        slider.setOnSeekBarChangeListener(null)
        // Progress starts at 0, so the range is shifted: with minValue 3 and maxValue 8 the max is
        // 5, and progress 2 stands for the value 5.
        slider.max = question.maxValue - question.minValue
        val answer = viewModel.answer?.answer?.toIntOrNull()
        // A saved answer that is missing or not a whole number puts the bar at progress 0, yet the
        // no-value text is shown instead of minValue.
        slider.progress = if (answer != null) answer - question.minValue else 0
        value.text = answer?.toString() ?: context.getString(R.string.SURVEY_SLIDER_NO_VALUE)

        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the user's own moves are answers; setting the saved value above is not.
                if (fromUser) {
                    value.text = (question.minValue + progress).toString()
                    onQuestionInteraction(value.text.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}

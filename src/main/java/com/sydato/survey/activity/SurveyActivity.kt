/*
 * Parses the survey JSON from the Intent into a description and questions sorted and numbered by
 * rank, then hands them to SurveyItemAdapter with an empty answer map. The activity is its own
 * QuestionInteractionListener, so each answer given or cleared on a card recounts the questions
 * whose answers pass their validators. showAnsweredCount reads the adapter, so it can run only
 * after onCreate has set it.
 */
package com.sydato.survey.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sydato.models.TranslatableField
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.survey.R
import com.sydato.survey.adapter.SurveyItemAdapter
import com.sydato.survey.listener.QuestionInteractionListener
import com.sydato.survey.model.SurveyQuestionDeserializer
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.Question

/**
 * Takes a survey: the survey JSON in the Intent (EXTRA_SURVEY: an optional "description" and the
 * "questions"), shown as one card a question, numbered in rank order; the guide id (EXTRA_GUIDE_ID)
 * is the one media uploads go to. Above the cards, how many questions hold an accepted answer.
 */
class SurveyActivity : ObservableActivity(), QuestionInteractionListener {

    private lateinit var questions: List<Question>
    private lateinit var adapter: SurveyItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.survey_activity)
        // Set before any card binds, so media uploads go to this guide; without the extra, the
        // earlier GUIDE_ID stays.
        intent.getStringExtra(EXTRA_GUIDE_ID)?.let { GlobalsUtil.GUIDE_ID = it }

        // The registered deserializer picks each question's concrete subclass.
        val gson = GsonBuilder().registerTypeAdapter(Question::class.java, SurveyQuestionDeserializer()).create()
        val survey = JsonParser.parseString(intent.getStringExtra(EXTRA_SURVEY)).asJsonObject
        val description = gson.fromJson(survey.get("description"), TranslatableField::class.java)
        val parsed: List<Question> = gson.fromJson(survey.get("questions"), object : TypeToken<List<Question>>() {}.type)
        // sortedBy is stable, so questions with equal ranks keep their JSON order.
        questions = parsed.sortedBy { it.rank }
        // Numbers follow sorted position, not rank: ranks 5, 2, 9 get numbers "2", "1", "3".
        questions.forEachIndexed { index, question -> question.questionNumber = (index + 1).toString() }

        // The map starts empty and gains a view model as each card binds.
        adapter = SurveyItemAdapter(description, questions, LinkedHashMap(), true, this)
        val recycler = findViewById<RecyclerView>(R.id.surveyRecycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        showAnsweredCount()
    }

    override fun onQuestionInteraction(question: Question, answer: UserAnswer?) = showAnsweredCount()

    private fun showAnsweredCount() {
        val viewModels = adapter.viewModels
        // A question whose card hasn't bound yet has no view model, so its validator is given a
        // null answer.
        val answered = questions.count { it.getValidator(viewModels).validateAnswer(viewModels[it.uuid]?.answer) }
        findViewById<TextView>(R.id.answeredCount).text = getString(R.string.SURVEY_ANSWERED_COUNT, answered, questions.size)
    }

    companion object {
        const val EXTRA_SURVEY = "survey"
        const val EXTRA_GUIDE_ID = "guide_id"
    }
}

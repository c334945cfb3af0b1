package com.sydato.survey.listener

import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.Question

/**
 * Told each time the user gives, changes or clears a question's answer.
 */
interface QuestionInteractionListener {
    /**
     * @param answer the answer now kept for the question, or null when it was cleared.
     */
    fun onQuestionInteraction(question: Question, answer: UserAnswer?)
}

/*
 * Validates email answers by splitting the text at its first "@" and matching each side against
 * its own case-insensitive pattern. An answer is valid only when the base checks pass and both
 * sides match; any non-null answer whose address fails the match counts as in progress.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer

import java.util.regex.Pattern

class EmailValidator : SurveyAnswerValidator() {

    // The part before the first "@" and the part after it are matched separately
    private fun isValidEmail(email: String?): Boolean {
        // Null text, empty text or text with no "@" returns false before any pattern is compiled.
        return if (!email.isNullOrEmpty() && email!!.contains("@")) {
            val LOCAL_PATTERN = "^[-!#$%&'*+/=?^_`{}|~0-9A-Z]+(\\.[-!#$%&'*+/=?^_`{}|~0-9A-Z]+)*$|^\"([\\001-\\010\\013\\014\\016-\\037!#-\\\\[\\\\]-\\0177])*\"$"
            val DOMAIN_PATTERN = "((?:[A-Z0-9](?:[A-Z0-9-]{0,61}[A-Z0-9])?\\.)+)(?:[A-Z0-9-]{2,63}(?<!-))\\Z"

            // Everything after the first "@" goes to host, so any later "@" is matched against the
            // domain pattern.
            val local = email.substring(0, email.indexOf("@"))
            val host = email.substring(email.indexOf("@") + 1)

            val local_pattern = Pattern.compile(LOCAL_PATTERN, Pattern.CASE_INSENSITIVE)
            val domain_pattern = Pattern.compile(DOMAIN_PATTERN, Pattern.CASE_INSENSITIVE)
            val local_pattern_matcher = local_pattern.matcher(local)
            val domain_pattern_matcher = domain_pattern.matcher(host)
            local_pattern_matcher.matches() && domain_pattern_matcher.matches()
        } else false
    }

    override fun validateAnswer(answer: UserAnswer?): Boolean {
        return super.validateAnswer(answer) && isValidEmail(answer!!.answer)
    }

    override fun validateInprogressAnswer(answer: UserAnswer?): Boolean {
        return super.validateInprogressAnswer(answer) || (answer != null && !isValidEmail(answer.answer))
    }
}

package com.sydato.survey.model;

import com.sydato.survey.validator.SurveyAnswerValidator;

/**
 * What the user gave for one survey item: the answer (null while none is given) and the validator
 * that judges it. Kept in a map by item UUID, so the answer outlives the card that shows it.
 */
public class SurveyItemViewModel {
    private UserAnswer answer;
    /** True only while a finished survey's answers key is shown; the cards then stay read-only. */
    private boolean viewingAnswersKey;
    private SurveyAnswerValidator validator = new SurveyAnswerValidator();

    public UserAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(UserAnswer answer) {
        this.answer = answer;
    }

    public boolean isAnswered() {
        return answer != null;
    }

    public boolean isViewingAnswersKey() {
        return viewingAnswersKey;
    }

    public SurveyAnswerValidator getValidator() {
        return validator;
    }

    public void setValidator(SurveyAnswerValidator validator) {
        this.validator = validator;
    }
}

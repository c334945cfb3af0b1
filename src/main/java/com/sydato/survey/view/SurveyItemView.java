package com.sydato.survey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.bindableadapter.Bindable;
import com.sydato.survey.R;
import com.sydato.survey.listener.QuestionInteractionListener;
import com.sydato.survey.model.SurveyItem;
import com.sydato.survey.model.SurveyItemViewModel;
import com.sydato.survey.model.UserAnswer;
import com.sydato.survey.model.question.Question;

import java.util.Map;

/**
 * The view of one survey item. The adapter tags it with the item's UUID, then hands it the view
 * models, in which it finds (or makes) its own by that tag. A card reports what the user gives
 * through onQuestionInteraction / onQuestionCleared, which keep the answer in the view model and
 * tell the listener.
 */
public class SurveyItemView<T extends SurveyItem> extends LinearLayout implements Bindable<T> {

    private QuestionInteractionListener listener;
    private Map<String, SurveyItemViewModel> viewModels;
    private T item;

    public SurveyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListeners(QuestionInteractionListener listener) {
        this.listener = listener;
    }

    public void setViewModel(Map<String, SurveyItemViewModel> viewModels) {
        this.viewModels = viewModels;
        if (!viewModels.containsKey((String) getTag())) {
            viewModels.put((String) getTag(), new SurveyItemViewModel());
        }
    }

    public SurveyItemViewModel getViewModel() {
        return viewModels.get((String) getTag());
    }

    /**
     * Enables or disables the whole card, so a closed survey can't be changed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }

    private static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * Shows a question's number and text; cards show their answer controls after this.
     */
    @Override
    public void bindObject(T item) {
        this.item = item;
        if (item instanceof Question) {
            Question question = (Question) item;
            ((TextView) findViewById(R.id.questionNumber)).setText(question.getQuestionNumber());
            ((TextView) findViewById(R.id.questionText)).setText(question.getQuestionText());
        }
    }

    /**
     * Keeps a text answer for this question.
     */
    public void onQuestionInteraction(String answer) {
        Question question = (Question) item;
        onQuestionInteraction(new UserAnswer(question.getUuid(), question.getType(), answer));
    }

    /**
     * Keeps an answer for this question, e.g. one made with UserAnswer's choice-id constructors.
     */
    public void onQuestionInteraction(UserAnswer answer) {
        getViewModel().setAnswer(answer);
        if (listener != null) {
            listener.onQuestionInteraction((Question) item, answer);
        }
    }

    public void onQuestionCleared() {
        getViewModel().setAnswer(null);
        if (listener != null) {
            listener.onQuestionInteraction((Question) item, null);
        }
    }
}

/*
 * Feeds a RecyclerView with survey items: an optional description first, then the questions in the
 * order given. Each model class is registered with the view class and layout that show it. A
 * shared inner delegate prepares every view on bind by giving it the interaction listener, the
 * item's UUID as tag, the shared view-model map and the enabled flag before the default binding
 * runs. Items are diffed by UUID alone.
 */
package com.sydato.survey.adapter

import androidx.recyclerview.widget.RecyclerView
import com.sydato.bindableadapter.BindableAdapter
import com.sydato.bindableadapter.BindableViewHolder
import com.sydato.bindableadapter.Delegate
import com.sydato.bindableadapter.DelegateAdapter
import com.sydato.models.TranslatableField
import com.sydato.survey.R
import com.sydato.survey.listener.QuestionInteractionListener
import com.sydato.survey.model.Description
import com.sydato.survey.model.SurveyItem
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.DateQuestion
import com.sydato.survey.model.question.EmailQuestion
import com.sydato.survey.model.question.FreeResponseQuestion
import com.sydato.survey.model.question.GridQuestion
import com.sydato.survey.model.question.MultipleChoiceDropdownQuestion
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.model.question.PhotoQuestion
import com.sydato.survey.model.question.Question
import com.sydato.survey.model.question.SlidingScaleQuestion
import com.sydato.survey.model.question.TimeQuestion
import com.sydato.survey.model.question.VideoQuestion
import com.sydato.survey.view.DescriptionView
import com.sydato.survey.view.SurveyItemView
import com.sydato.survey.view.card.DateQuestionCard
import com.sydato.survey.view.card.DropdownQuestionCard
import com.sydato.survey.view.card.EmailQuestionCard
import com.sydato.survey.view.card.FreeResponseQuestionCard
import com.sydato.survey.view.card.GridQuestionCard
import com.sydato.survey.view.card.MultipleSelectionQuestionCard
import com.sydato.survey.view.card.PhotoQuestionCard
import com.sydato.survey.view.card.SingleSelectionQuestionCard
import com.sydato.survey.view.card.SlidingScaleQuestionCard
import com.sydato.survey.view.card.TimeQuestionCard
import com.sydato.survey.view.card.VideoQuestionCard

internal class SurveyItemAdapter(
    description: TranslatableField?,
    questions: List<Question>,
    viewModels: MutableMap<String, SurveyItemViewModel>,
    enabled: Boolean,
    questionInteractionListener: QuestionInteractionListener
) :
    DelegateAdapter<SurveyItem>(),
    BindableAdapter.DiffDelegate<SurveyItem> {
    /**
     * Set when the adapter is attached to a RecyclerView; null before that.
     */
    private var recyclerView: RecyclerView? = null
    private val questionInteractionListener: QuestionInteractionListener
    /**
     * The item list is built from description and questions only in init; assigning these
     * properties later does not itself add or remove items.
     */
    var description: TranslatableField?
    var questions: List<Question>
    /**
     * @return the current viewModels
     */
    var viewModels: MutableMap<String, SurveyItemViewModel>
    /**
     * Read on every bind, so a new value reaches each view the next time it is bound.
     */
    var enabled: Boolean

    init {
        this.description = description
        this.questions = questions
        this.viewModels = viewModels
        this.enabled = enabled

        this.questionInteractionListener = questionInteractionListener

        // Each registration ties a model class to the view class and layout used to show items of
        // that class.
        registerDelegate(
            QuestionDelegate(
                Description::class.java,
                DescriptionView::class.java,
                R.layout.description
            )
        )
        registerDelegate(
            QuestionDelegate(
                SlidingScaleQuestion::class.java,
                SlidingScaleQuestionCard::class.java,
                R.layout.sliding_scale
            )
        )
        registerDelegate(
            QuestionDelegate(
                FreeResponseQuestion::class.java,
                FreeResponseQuestionCard::class.java,
                R.layout.free_response
            )
        )
        // Single and multiple selection list questions are distinct nested classes, each with its
        // own card and layout.
        registerDelegate(
            QuestionDelegate(
                MultipleChoiceListQuestion.SingleSelectionQuestion::class.java,
                SingleSelectionQuestionCard::class.java,
                R.layout.multiple_choice_list_single
            )
        )
        registerDelegate(
            QuestionDelegate(
                MultipleChoiceListQuestion.MultipleSelectionQuestion::class.java,
                MultipleSelectionQuestionCard::class.java,
                R.layout.multiple_choice_list_multiple
            )
        )
        registerDelegate(
            QuestionDelegate(
                MultipleChoiceDropdownQuestion::class.java,
                DropdownQuestionCard::class.java,
                R.layout.multiple_choice_dropdown
            )
        )
        registerDelegate(
            QuestionDelegate(
                GridQuestion::class.java,
                GridQuestionCard::class.java,
                R.layout.grid
            )
        )
        registerDelegate(
            QuestionDelegate(
                EmailQuestion::class.java,
                EmailQuestionCard::class.java,
                R.layout.question_card_email
            )
        )
        registerDelegate(
            QuestionDelegate(
                DateQuestion::class.java,
                DateQuestionCard::class.java,
                R.layout.question_card_date
            )
        )
        registerDelegate(
            QuestionDelegate(
                TimeQuestion::class.java,
                TimeQuestionCard::class.java,
                R.layout.question_card_time
            )
        )
        registerDelegate(
            QuestionDelegate(
                PhotoQuestion::class.java,
                PhotoQuestionCard::class.java,
                R.layout.question_card_photo
            )
        )

        registerDelegate(
            QuestionDelegate(
                VideoQuestion::class.java,
                VideoQuestionCard::class.java,
                R.layout.question_card_video
            )
        )

        // The adapter itself answers the diff callbacks below.
        setDiffDelegate(this)

        // Add the description if present, ahead of the questions.
        if (this.description != null && !(this.description!!.getWithDefaultLocale().isNullOrEmpty())) {
            addItem(Description(this.description!!))
        }

        addItems(this.questions)
    }

    val questionCount: Int
        get() {
            val includesDescription = this.description != null
                && !(this.description!!.getWithDefaultLocale().isNullOrEmpty())
            // Subtracts the description row when present, e.g. a description plus 5 questions
            // gives 6 items and a count of 5; the test repeats the one in init.
            return if (includesDescription) dataSet.size - 1 else dataSet.size
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    @SuppressWarnings("visibletestonly")
    override fun areContentsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean {
        // Uses the same UUID test as areItemsTheSame, so an item whose UUID is unchanged is always
        // treated as having the same contents.
        return oldItem.getUUID() == newItem.getUUID()
    }

    @SuppressWarnings("visibletestonly")
    override fun areItemsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean {
        // Two items are the same row when their UUIDs match.
        return oldItem.getUUID() == newItem.getUUID()
    }

    /**
     * Inner so the bind step can read the adapter's listener, dataSet, viewModels and enabled.
     */
    private inner class QuestionDelegate<SI : SurveyItem, SIV : SurveyItemView<SI>>(
        surveyItemClass: Class<SI>,
        surveyItemViewClass: Class<SIV>,
        layoutId: Int
    ) : Delegate<SI, SIV>(surveyItemClass, surveyItemViewClass, layoutId) {
        public override fun onBindViewHolder(
            holder: BindableViewHolder<SI, SIV>,
            surveyItem: SI,
            position: Int,
            count: Int
        ) {
            // The listener is set on each bind, so recycled views pick up this adapter's listener.
            holder.itemView.setListeners(questionInteractionListener)
            // The tag is the UUID of the dataSet entry at this position.
            holder.itemView.setTag(dataSet[position].getUUID())
            // Every view receives the same map instance, keyed by string.
            holder.itemView.setViewModel(this@SurveyItemAdapter.viewModels)
            holder.itemView.setEnabled(this@SurveyItemAdapter.enabled)
            // The default binding runs last, after the listener, tag, view models and enabled
            // state are in place.
            super.onBindViewHolder(holder, surveyItem, position, count)
        }
    }
}

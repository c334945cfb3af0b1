/*
 * Binds the Description item by showing its text in the default locale, after the base view has
 * kept the item.
 */
package com.sydato.survey.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.sydato.survey.R
import com.sydato.survey.model.Description

/**
 * Shows the survey's introduction above the questions.
 */
class DescriptionView(context: Context, attrs: AttributeSet) : SurveyItemView<Description>(context, attrs) {

    /**
     * The base bindObject sets the number and text views only for a Question, so this view needs
     * neither.
     */
    override fun bindObject(description: Description) {
        super.bindObject(description)
        findViewById<TextView>(R.id.descriptionText).text = description.text.getWithDefaultLocale()
    }
}

/*
 * A text view that shows the description of the guide in the bound GuideDownloadData; each bind
 * replaces the previous text.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.bindableadapter.Bindable

/**
 * The guide's description.
 */
class DownloadDescriptionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs),
    Bindable<GuideDownloadData> {

    override fun bindObject(data: GuideDownloadData) {
        text = data.guide.description
    }
}

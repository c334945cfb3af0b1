package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.bindableadapter.Bindable

/**
 * The guide's name, at the top of the download details.
 */
class DownloadDetailsHeaderView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs),
    Bindable<GuideDownloadData> {

    override fun bindObject(data: GuideDownloadData) {
        text = data.guide.name
    }
}

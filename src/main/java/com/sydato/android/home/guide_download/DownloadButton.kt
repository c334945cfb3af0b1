package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.sydato.android.R
import com.sydato.bindableadapter.Bindable

/**
 * The button that offers the guide for download, labelled with its name.
 */
class DownloadButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs),
    Bindable<GuideDownloadData> {

    override fun bindObject(data: GuideDownloadData) {
        text = context.getString(R.string.download_guide, data.guide.name)
    }
}

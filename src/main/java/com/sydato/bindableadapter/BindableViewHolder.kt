package com.sydato.bindableadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A ViewHolder whose itemView is typed as the item's own view.
 */
class BindableViewHolder<T, V>(view: V) : RecyclerView.ViewHolder(view) where V : View, V : Bindable<T> {
    @Suppress("UNCHECKED_CAST")
    val itemView: V
        get() = (this as RecyclerView.ViewHolder).itemView as V
}

package com.sydato.bindableadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one class of item: inflates layoutId, whose root is the item's view class, and binds the
 * item to it.
 */
open class Delegate<T, V>(
    val itemClass: Class<T>,
    private val viewClass: Class<V>,
    private val layoutId: Int
) where V : View, V : Bindable<T> {

    fun onCreateViewHolder(parent: ViewGroup): BindableViewHolder<T, V> =
        BindableViewHolder(viewClass.cast(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))!!)

    protected open fun onBindViewHolder(holder: BindableViewHolder<T, V>, item: T, position: Int, count: Int) {
        holder.itemView.bindObject(item)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: RecyclerView.ViewHolder, item: Any, position: Int, count: Int) =
        onBindViewHolder(holder as BindableViewHolder<T, V>, itemClass.cast(item)!!, position, count)
}

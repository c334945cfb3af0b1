package com.sydato.bindableadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter that hands each item to the delegate registered for its class; the view type of a
 * row is its delegate's index.
 */
open class DelegateAdapter<T : Any> : BindableAdapter<T>() {

    private val delegates = ArrayList<Delegate<out T, *>>()

    fun registerDelegate(delegate: Delegate<out T, *>) {
        delegates.add(delegate)
    }

    override fun getItemViewType(position: Int): Int {
        val item = dataSet[position]
        val index = delegates.indexOfFirst { it.itemClass.isInstance(item) }
        check(index >= 0) { "no delegate registered for ${item.javaClass.name}" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates[viewType].onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        delegates[holder.itemViewType].bind(holder, dataSet[position], position, itemCount)
}

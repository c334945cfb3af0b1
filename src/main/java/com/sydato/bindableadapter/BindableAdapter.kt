package com.sydato.bindableadapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list of items. Once a DiffDelegate is set, every change to the
 * list is diffed against the old one (DiffUtil), so only the rows that changed are redrawn.
 */
abstract class BindableAdapter<T : Any> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tells DiffUtil whether two items stand for the same thing and whether it looks the same.
     */
    interface DiffDelegate<T> {
        fun areItemsTheSame(oldItem: T, newItem: T): Boolean
        fun areContentsTheSame(oldItem: T, newItem: T): Boolean
    }

    private var items: List<T> = emptyList()
    private var diffDelegate: DiffDelegate<T>? = null

    val dataSet: List<T>
        get() = items

    fun setDiffDelegate(diffDelegate: DiffDelegate<T>) {
        this.diffDelegate = diffDelegate
    }

    fun addItem(item: T) = setItems(items + item)

    fun addItems(newItems: List<T>) = setItems(items + newItems)

    override fun getItemCount(): Int = items.size

    private fun setItems(newItems: List<T>) {
        val oldItems = items
        items = newItems
        val delegate = diffDelegate ?: return notifyDataSetChanged()
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.size
            override fun getNewListSize(): Int = newItems.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                delegate.areItemsTheSame(oldItems[oldPosition], newItems[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                delegate.areContentsTheSame(oldItems[oldPosition], newItems[newPosition])
        }).dispatchUpdatesTo(this)
    }
}

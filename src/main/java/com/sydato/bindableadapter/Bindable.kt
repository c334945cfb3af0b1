package com.sydato.bindableadapter

/**
 * A view that shows one item: bindObject fills it from the item.
 */
interface Bindable<T> {
    fun bindObject(data: T)
}

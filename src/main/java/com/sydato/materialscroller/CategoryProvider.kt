package com.sydato.materialscroller

/**
 * Implemented by a RecyclerView adapter to give the alphabet bubble the text for a position.
 */
interface CategoryProvider {
    fun getCategoryForPosition(position: Int): String
}

package com.sydato.persistence.guide

import android.content.Context
import com.sydato.persistence.Persistence
import com.sydato.persistence.guideset.guide.Guide

object GuideUtil {

    /**
     * The guide's menu items with the given purpose, in menu order; none when the guide is not
     * open.
     */
    @JvmStatic
    fun getMenuItemsWithPurpose(context: Context, guide: Guide, purpose: String): List<GuideMenuItem> {
        val database = Persistence.GUIDE_SESSION[guide.guideId.toString()]?.database ?: return emptyList()
        val items = ArrayList<GuideMenuItem>()
        database.rawQuery("SELECT name, purpose, url FROM guide_menu_item WHERE purpose = ? ORDER BY rank, id", arrayOf(purpose)).use {
            while (it.moveToNext()) items.add(GuideMenuItem(it.getString(0), it.getString(1), it.getString(2)))
        }
        return items
    }
}

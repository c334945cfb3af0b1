package com.sydato.android.migration

import android.database.sqlite.SQLiteDatabase

/**
 * One schema step; MigratorOpenHelper replays them in order.
 */
interface Migration {
    fun patch(database: SQLiteDatabase?)
}

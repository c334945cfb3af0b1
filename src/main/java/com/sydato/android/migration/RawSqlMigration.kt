/*
 * Applies one migration step by running an SQL script string through MigrationDbUtils on the given
 * database.
 */
package com.sydato.android.migration

import android.database.sqlite.SQLiteDatabase

import java.io.IOException

class RawSqlMigration(private val sql: String) : Migration {

    override fun patch(database: SQLiteDatabase?) {
        try {
            // A null database skips the script, and an IOException is only printed, so it doesn't
            // reach the caller.
            database?.let {
                MigrationDbUtils.executeSqlScript(it, sql)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

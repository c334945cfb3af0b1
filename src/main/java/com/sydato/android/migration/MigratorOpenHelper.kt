/*
 * Opens a SQLite database whose version is the number of Migration steps given. A new database
 * runs every step in order, and an existing one runs only the steps past its stored version, so
 * each new step must be appended at the end.
 */
package com.sydato.android.migration

import android.annotation.SuppressLint
import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MigratorOpenHelper : SQLiteOpenHelper {

    private val migrations: Array<Migration>

    /**
     * An empty array gives version 0, which SQLiteOpenHelper rejects because it needs a version of
     * at least 1.
     */
    constructor(context: Context?, name: String?, migrations: Array<Migration>) : super(context, name, null, migrations.size) {
        this.migrations = migrations
    }

    @SuppressLint("NewApi")
    constructor(context: Context?, name: String?, migrations: Array<Migration>, errorHandler: DatabaseErrorHandler?) : super(context, name, null, migrations.size, errorHandler) {
        this.migrations = migrations
    }

    override fun onCreate(db: SQLiteDatabase) {
        for (migration in migrations) {
            migration.patch(db)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // For example, stored version 2 with four steps runs migrations[2] and then migrations[3].
        for (version in oldVersion until newVersion) {
            migrations[version].patch(db)
        }
    }
}

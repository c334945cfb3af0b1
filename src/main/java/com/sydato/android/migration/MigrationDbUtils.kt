package com.sydato.android.migration

import android.database.sqlite.SQLiteDatabase
import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader

object MigrationDbUtils {

    /**
     * Runs each statement of the script in order. A statement ends with a line whose last character
     * is ';'; blank lines and lines starting with "--" are skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun executeSqlScript(db: SQLiteDatabase, sql: String) {
        val statement = StringBuilder()
        BufferedReader(StringReader(sql)).useLines { lines ->
            for (line in lines) {
                val trimmed = line.trim()
                if (trimmed.isEmpty() || trimmed.startsWith("--")) continue
                statement.append(trimmed).append('\n')
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString())
                    statement.setLength(0)
                }
            }
        }
        if (statement.isNotBlank()) db.execSQL(statement.toString())
    }
}

package com.sydato.android.migration

import android.database.sqlite.SQLiteDatabase

object MigrationDbUtils {

    private val TRIGGER = Regex("^\\s*CREATE\\s+(TEMP\\s+|TEMPORARY\\s+)?TRIGGER\\b", RegexOption.IGNORE_CASE)
    private val TRIGGER_END = Regex("\\bEND\\s*;$", RegexOption.IGNORE_CASE)

    /**
     * Runs each statement of the script in order, wherever its lines break. A statement ends with
     * a ';' outside quotes, a trigger's only with the ';' after its END; "--" comments are skipped.
     */
    @JvmStatic
    fun executeSqlScript(db: SQLiteDatabase, sql: String) {
        val statement = StringBuilder()
        var quote: Char? = null
        var i = 0
        while (i < sql.length) {
            val c = sql[i]
            if (quote == null && sql.startsWith("--", i)) {
                while (i < sql.length && sql[i] != '\n') i++
                continue
            }
            statement.append(c)
            if (quote != null) {
                if (c == quote) quote = null
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c
            } else if (c == ';' && (!TRIGGER.containsMatchIn(statement) || TRIGGER_END.containsMatchIn(statement))) {
                if (statement.dropLast(1).isNotBlank()) db.execSQL(statement.toString())
                statement.setLength(0)
            }
            i++
        }
        if (statement.isNotBlank()) db.execSQL(statement.toString())
    }
}

package com.sydato.survey.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {

    /**
     * A local file path for a picked file: a file: URI's own path; for a content: URI, a copy in
     * the cache directory, since providers such as the document picker give no path. Null when
     * the URI can't be read.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> {
            val resolver = context.contentResolver
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
                ?: uri.lastPathSegment ?: "upload"
            val copy = File(context.cacheDir, File(name).name)
            resolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }?.let { copy.path }
        }
        else -> null
    }
}

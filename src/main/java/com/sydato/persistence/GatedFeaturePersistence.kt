package com.sydato.persistence

import org.greenrobot.greendao.database.Database

/**
 * Gated content of one guide: content listed in gated_content is shown only to the attendees
 * listed with it; content not listed there is open to everyone.
 */
class GatedFeaturePersistence(private val database: Database) {

    /**
     * True when the content may be shown to the attendee ("" when there is none).
     */
    fun isGatedFeature(attendeeId: String, id: String?, contentType: String?): Boolean {
        database.rawQuery(
            "SELECT attendee_id FROM gated_content WHERE content_type = ? AND content_id = ?",
            arrayOf(contentType, id)
        ).use { cursor ->
            if (cursor.count == 0) return true
            while (cursor.moveToNext()) {
                if (attendeeId.isNotEmpty() && cursor.getString(0) == attendeeId) return true
            }
            return false
        }
    }

    companion object {
        const val CONTENT_TYPE_CUSTOM_LIST = "custom_list"
    }
}

package com.sydato.persistence

import com.sydato.persistence.guide.DaoSession
import java.util.concurrent.ConcurrentHashMap

/**
 * The open guides' stores, by guide id. GuidebookDBAdapter.open registers a guide's session.
 */
object Persistence {
    @JvmField
    val GUIDE_SESSION: MutableMap<String, DaoSession> = ConcurrentHashMap()

    @JvmField
    val GATED_FEATURE_PERSISTENCE = GatedFeatures()

    class GatedFeatures {
        operator fun get(guideId: String): GatedFeaturePersistence =
            GatedFeaturePersistence(GUIDE_SESSION.getValue(guideId).database)
    }
}

package com.sydato.persistence

/**
 * The signed-in session; data is its token, or null when nobody is signed in.
 */
class BaseSessionState private constructor() {
    @Volatile
    var data: String? = null

    companion object {
        private val instance = BaseSessionState()

        @JvmStatic
        fun getInstance(): BaseSessionState = instance
    }
}

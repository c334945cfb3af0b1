package com.sydato.android.attendance.util

/**
 * The signed-in user's attendee record in the open guide; -1 when there is none.
 */
class RegisterUserManager private constructor() {
    @Volatile
    private var attendeeId: Long = NO_ATTENDEE

    fun getAttendeeId(): Long = attendeeId

    fun setAttendeeId(attendeeId: Long) {
        this.attendeeId = attendeeId
    }

    companion object {
        const val NO_ATTENDEE = -1L
        private val instance = RegisterUserManager()

        @JvmStatic
        fun get(): RegisterUserManager = instance
    }
}

/*
 * Reports account sign-up and magic-link steps to an analytics tracker. Each method builds one
 * named TrackerEvent and passes it to the shared Metrics instance. Most events carry the sign-up
 * method as "setup_method", and every method that takes a SignUpFlow sends nothing when the flow
 * is IGNORE.
 */
package com.sydato.android.registration

import com.sydato.analytics.Metrics
import com.sydato.analytics.TrackerEvent
import com.sydato.analytics.TrackerEventBuilder

class SignUpMetrics(val tracker: Metrics) {

    /**
     * Each property string is the value sent as "setup_method" and also the key that fromProperty
     * looks up.
     */
    enum class SignUpFlow(val property: String) {
        EMAIL("email"),
        EXISTING_ACCOUNT("existing_account"),
        SOCIAL_MEDIA("social_media"),
        INVITE("invite"),
        IGNORE("");

        companion object {
            /**
             * Keys are the property strings, so "invite" maps to INVITE.
             */
            private val map = values().associateBy(SignUpFlow::property)
            /**
             * A string that matches no property throws a NullPointerException from !! rather than
             * returning null.
             */
            @JvmStatic
            fun fromProperty(property: String) = map[property]!!
        }
    }

    private fun trackEvent(event: TrackerEvent) = tracker.trackEvent(event)

    /**
     * Java callers get two overloads, one with socialProvider and one without it.
     */
    @JvmOverloads
    fun onCredentialsSubmitted(
        signUpFlow: SignUpFlow,
        socialProvider: String? = null
    ) {
        if (signUpFlow == SignUpFlow.IGNORE) return

        val builder = TrackerEventBuilder()
            .setEvent("AccountSetupCredentialsSubmitted")
            .addProperty("setup_method", signUpFlow.property)
        // The provider is only added when given, so an email flow sends only setup_method.
        if (socialProvider != null) {
            builder.addProperty("social_provider", socialProvider)
        }
        trackEvent(builder.build())
    }

    /**
     * Java overloads drop trailing optional arguments, so a Java caller can pass guideId only
     * together with socialProvider.
     */
    @JvmOverloads
    fun onFlowInitiated(
        signUpFlow: SignUpFlow,
        socialProvider: String? = null,
        guideId: Int? = null
    ) {
        if (signUpFlow == SignUpFlow.IGNORE) return

        TrackerEventBuilder()
            .setEvent("AccountSetupFlowInitiated")
            .addProperty("setup_method", signUpFlow.property)
            .apply {
                socialProvider?.let {
                    addProperty("social_provider", it)
                }
                guideId?.let {
                    addProperty("guide_id", it)
                }
            }
            .run {
                trackEvent(build())
            }
    }

    fun onMagicLinkRequested(signUpFlow: SignUpFlow, guideId: Int, spaceUid: String) {
        if (signUpFlow == SignUpFlow.IGNORE) return

        trackEvent(
            TrackerEventBuilder()
                .setEvent("MagicLinkRequested")
                .addProperty("setup_method", signUpFlow.property)
                .addProperty("guide_id", guideId)
                .addProperty("space_uid", spaceUid)
                .build()
        )
    }

    /**
     * Takes no SignUpFlow, so it is always tracked, and gburl is passed on as given, including
     * null.
     */
    fun onMagicLinkUsed(userId: Int, guideUserId: String, gburl: String?) {
        trackEvent(
            TrackerEventBuilder()
                .setEvent("MagicLinkUsed")
                .addProperty("user_id", userId)
                .addProperty("guide_user_id", guideUserId)
                .addProperty("gburl", gburl)
                .build()
        )
    }

    fun onProfileSubmitted(signUpFlow: SignUpFlow) {
        if (signUpFlow == SignUpFlow.IGNORE) return

        trackEvent(
            TrackerEventBuilder()
                .setEvent("AccountSetupProfileSubmitted")
                .addProperty("setup_method", signUpFlow.property)
                .build()
        )
    }

    fun onTermsAccepted(signUpFlow: SignUpFlow) {
        if (signUpFlow == SignUpFlow.IGNORE) return

        trackEvent(
            TrackerEventBuilder()
                .setEvent("AccountSetupTermsAccepted")
                .addProperty("setup_method", signUpFlow.property)
                .build()
        )
    }

    fun onUserLoggedIn(signUpFlow: SignUpFlow) {
        if (signUpFlow == SignUpFlow.IGNORE) return

        trackEvent(
            TrackerEventBuilder()
                .setEvent("AccountSetupUserLoggedIn")
                .addProperty("setup_method", signUpFlow.property)
                .build()
        )
    }
}

/*
 * Holds the app's analytics vocabulary as string constants (event names, property keys and
 * property values) and routes events to the tracker held by AnalyticsTrackerFactory. Every track
 * and enqueue call first passes the event through shouldTrackEvent, which drops events with no
 * name or with a guide id that is not a positive number. The organization overloads add
 * organization_id before that filter runs. The persistent-property helpers forward names and
 * values to the same tracker, and three setters fill app_id, device_id and min_app_version from
 * resources and ApiUtils. Every forwarding call dereferences the factory's tracker with !!, so a
 * tracker must be set on the factory before any of them runs.
 */
package com.sydato.analytics

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import com.sydato.common.R
import com.sydato.crashlogger.CrashLogger
import com.sydato.rest.ApiUtils
import java.util.Collections
import java.util.HashMap

object AnalyticsTrackerUtil {
    const val ANALYTICS_TRACKING_LOG_TAG: String = "ANALYTICS TRACKING"

    /**
     * These event-name values are what callers put in a TrackerEvent's name. shouldTrackEvent
     * compares the name to three of them with case-sensitive equals, so changing one of those
     * three values also changes the filter.
     */
    const val EVENT_OFFBOARD_VIEW: String = "OffboardView"
    const val EVENT_OFFBOARD_ATTEMPT: String = "OffboardAttempt"

    const val EVENT_NAME_APP_SESSION: String = "AppSession"
    const val EVENT_NAME_EVENT_PAGE_VIEW: String = "EventView"
    const val EVENT_NAME_POI_PAGE_VIEW: String = "POIView"
    const val EVENT_NAME_GUIDE_SESSION: String = "GuideSession"
    const val EVENT_NAME_SPACE_ACCESS: String = "SpaceAccess"
    const val EVENT_NAME_SURVEY_SESSION: String = "SurveySession"

    const val EVENT_NAME_CHECKIN: String = "Checkin"
    const val EVENT_NAME_NOTE_TAKEN: String = "NoteTaken"
    const val EVENT_NAME_PHOTO_UPLOAD: String = "PhotoUpload"
    const val EVENT_NAME_PHOTO_DELETED: String = "PhotoDeleted"
    const val EVENT_NAME_PHOTO_REPORTED: String = "PhotoReported"
    const val EVENT_NAME_SCANNER_VIEWED: String = "ScannerViewed"
    const val EVENT_NAME_AUDIO_PLAYED: String = "AudioPlayed"
    const val EVENT_NAME_AUDIO_PAUSED: String = "AudioPaused"
    const val EVENT_NAME_CONNECTION_INITIATED: String = "ConnectionInitiated"
    const val EVENT_NAME_CONVERSATION_STARTED: String = "ConversationStarted"
    const val EVENT_NAME_CHAT_SENT: String = "ChatSent"
    const val EVENT_NAME_CONNECTION_ABANDONED: String = "ConnectionAbandoned"
    const val EVENT_NAME_CONNECTION_RECIPROCATED: String = "ConnectionReciprocated"
    const val EVENT_NAME_PHOTO_VIEW: String = "PhotoView"
    const val EVENT_NAME_MEETING_EXTERNAL_LINK_FOLLOWED: String = "MeetingExternalLinkFollowed"
    const val EVENT_NAME_NOTIFICATION_CENTER_VIEW: String = "NotificationCenterView"
    const val EVENT_NAME_NOTIFICATION_CENTER_ACTIVITY_TAP: String = "NotificationCenterActivityTap"

    const val EVENT_NAME_AD_HOC_EVENT_CREATED: String = "AdHocEventCreated"
    const val EVENT_NAME_AD_HOC_EVENT_UPDATED: String = "AdHocEventUpdated"
    const val EVENT_NAME_AD_HOC_EVENT_DELETED: String = "AdHocEventDeleted"
    const val EVENT_NAME_AD_HOC_EVENT_DETAIL_VIEW: String = "AdHocEventDetailView"

    /**
     * The reported strings have no sponsor prefix: these send "BannerPresented" and
     * "BannerTapped". Reports must be searched by the value, not by the constant name.
     */
    const val EVENT_NAME_SPONSOR_BANNER_AD_PRESENTED: String = "BannerPresented"
    const val EVENT_NAME_SPONSOR_BANNER_AD_TAPPED: String = "BannerTapped"

    const val EVENT_NAME_TODO_CREATED: String = "TodoCreated"
    /**
     * Reported as "SurveyResponseSubmitted", which differs from the constant name.
     */
    const val EVENT_NAME_SURVEY_SUBMITTED: String = "SurveyResponseSubmitted"
    const val EVENT_NAME_CODE_SCANNED: String = "CodeScanned"
    const val EVENT_NAME_MY_CODE_VIEWED: String = "MyCodeViewed"

    const val EVENT_NAME_TOUR_STARTED: String = "TourStarted"
    const val EVENT_NAME_TOUR_ENDED: String = "TourEnded"
    const val EVENT_NAME_TOUR_STOP_REACHED: String = "TourStopReached"
    const val EVENT_NAME_TOUR_STOP_DECLARATION: String = "TourStopDeclaration"
    const val EVENT_NAME_TOUR_SKIP_TO_DESTINATION_OPENED: String = "TourSkipToDestinationOpened"
    const val EVENT_NAME_TOUR_SKIP_TO_DESTINATION_FOLLOWED: String = "TourSkipToDestinationFollowed"
    const val EVENT_NAME_TOUR_CONCLUDING_ACTION_TAPPED: String = "TourConcludingActionTapped"

    // Downloads Events
    const val EVENT_NAME_GUIDE_DOWNLOAD: String = "GuideDownload"
    /**
     * Together with EVENT_NAME_GUIDE_DOWNLOAD above and EVENT_NAME_DEVICE_REGISTERED below, this
     * value is exempt from the guide-id check in shouldTrackEvent. Such events pass even when
     * guide_id is not a number, such as "abc".
     */
    const val EVENT_NAME_PREVIEW_GUIDE_DOWNLOAD: String = "PreviewGuideDownload"
    const val EVENT_NAME_SPACE_DOWNLOAD: String = "SpaceDownload"
    const val EVENT_NAME_AUDIO_DOWNLOAD: String = "AudioDownload"
    const val EVENT_NAME_SPACE_DELETED_FROM_DEVICE: String = "SpaceDeletedFromDevice"

    // Schedule events
    const val EVENT_NAME_SCHEDULE_ADD: String = "ScheduleAdd"
    const val EVENT_NAME_SCHEDULE_WAITLIST: String = "ScheduleWaitlist"

    // Social module events
    const val EVENT_NAME_SOCIAL_SHARE: String = "SocialShare"

    //Menu drawer events
    const val EVENT_NAME_MENU_DRAWER_OPENED: String = "MenuDrawerOpened"
    const val EVENT_NAME_ATTENDEE_VERIFICATION_SCANNER_VIEW: String = "AttendeeVerificationScannerView"
    const val EVENT_NAME_ATTENDEE_VERIFICATION_RECORDS_VIEW: String = "AttendeeVerificationRecordsView"
    const val EVENT_NAME_ATTENDEE_VERIFICATION_RECORD_CREATED: String = "AttendeeVerificationRecordCreated"
    const val EVENT_NAME_ATTENDEE_VERIFICATION_RECORD_DELETED: String = "AttendeeVerificationRecordDeleted"

    //Menu Item Events
    const val EVENT_NAME_GUIDE_MENUITEM_LAUNCH: String = "GuideMenuItemLaunch"

    //Push Notification events
    const val EVENT_NAME_PUSH_NOTIFICATION_LAUNCHED: String = "PushNotificationLaunched"

    const val EVENT_NAME_APP_HOME_VEIWED: String = "AppHomeViewed"

    // Create Account Events
    const val EVENT_NAME_ACCOUNT_SETUP_FLOW_INITIATED: String = "AccountSetupFlowInitiated"
    const val EVENT_NAME_ACCOUNT_SETUP_CREDENTIALS_SUBMITTED: String = "AccountSetupCredentialsSubmitted"
    const val EVENT_NAME_ACCOUNT_SETUP_TERMS_ACCEPTED: String = "AccountSetupTermsAccepted"
    const val EVENT_NAME_ACCOUNT_SETUP_PROFILE_SUBMITTED: String = "AccountSetupProfileSubmitted"
    const val EVENT_NAME_ACCOUNT_SETUP_USER_LOGGED_IN: String = "AccountSetupUserLoggedIn"
    /**
     * Unlike the other account-setup values, these two have no AccountSetup prefix in the reported
     * string.
     */
    const val EVENT_NAME_ACCOUNT_SETUP_MAGIC_LINK_REQUESTED: String = "MagicLinkRequested"
    const val EVENT_NAME_ACCOUNT_SETUP_MAGIC_LINK_USED: String = "MagicLinkUsed"

    // Device registration
    const val EVENT_NAME_DEVICE_REGISTERED: String = "DeviceRegistered"

    const val EVENT_NAME_GUIDE_USER_LOGIN: String = "GuideUserLogin"
    const val EVENT_NAME_GUIDE_USER_SIGNUP: String = "GuideUserSignup"
    const val EVENT_NAME_NPS_RESPONSE: String = "NPSResponse"
    const val EVENT_NAME_NPS_SKIP: String = "NPSSkip"

    const val EVENT_NAME_ONBOARD_SCREEN_VIEWED: String = "OnboardScreenViewed"

    const val EVENT_NAME_USER_REPORTED: String = "UserReported"

    const val EVENT_NAME_THIRD_PARTY_ACCOUNT_LINKED: String = "ThirdPartyAccountLinked"

    const val EVENT_NAME_GUIDEBOOK_ONBOARD_FLOW_ENTRANCE: String = "GuidebookOnboardFlowEntrance"
    const val EVENT_NAME_GUIDEBOOK_ONBOARD_FLOW_EXIT: String = "GuidebookOnboardFlowExit"

    /******************************* INTERACT  */

    const val EVENT_NAME_INTERACT_FEED_VIEW: String = "InteractFeedView"
    const val EVENT_NAME_INTERACT_FEED_REFRESH: String = "InteractFeedRefresh"
    const val EVENT_NAME_INTERACT_FEED_POST_CREATED: String = "InteractFeedPostCreated"
    const val EVENT_NAME_INTERACT_FEED_CARD_INTERACTION: String = "InteractFeedCardInteraction"
    const val EVENT_NAME_INTERACT_FEED_CARD_LIKE: String = "InteractFeedCardLike"
    const val EVENT_NAME_INTERACT_FEED_PHOTO_POST_DELETED: String = "InteractFeedPhotoPostDeleted"
    const val EVENT_NAME_INTERACT_FEED_PHOTO_POST_REPORTED: String = "InteractFeedPhotoPostReported"
    const val EVENT_NAME_INTERACT_FEED_POST_COMMENT: String = "InteractFeedPostComment"
    const val EVENT_NAME_GUIDE_PREVIEW_SIGN_IN_VIEW_PRESENTED: String = "GuidePreviewSignInViewPresented"

    /******************************* Mobile Admin  */

    const val EVENT_NAME_MOBILE_ADMIN_ROOT_VIEW: String = "MobileAdminRootView"
    const val EVENT_NAME_MOBILE_ADMIN_SUPPORT_VIEW: String = "MobileAdminSupportView"
    const val EVENT_NAME_MOBILE_ADMIN_SESSIONS_VIEW: String = "MobileAdminSessionsView"
    const val EVENT_NAME_MOBILE_ADMIN_NOTIFICATIONS_VIEW: String = "MobileAdminNotificationsView"
    const val EVENT_NAME_MOBILE_ADMIN_SUPPORT_ACTION: String = "MobileAdminSupportAction"

    // General properties
    const val EVENT_PROPERTY_PLATFORM: String = "platform"
    /**
     * From here on the constants are property keys, set on a TrackerEvent through addProperty or
     * registered as persistent properties. They use snake_case.
     */
    const val EVENT_PROPERTY_CONTEXT: String = "context"

    const val EVENT_PROPERTY_GBURL: String = "gburl"
    const val EVENT_PROPERTY_POSITION: String = "position"

    const val EVENT_PROPERTY_PERCENT_DOWNLOADED: String = "percent_downloaded"
    const val EVENT_PROPERTY_PAYLOAD_DOWNLOADED: String = "payload_downloaded"

    const val EVENT_PROPERTY_SPACE_UID: String = "space_uid"
    const val EVENT_PROPERTY_APP_UID: String = "app_uid"
    const val EVENT_PROPERTY_POI_ID: String = "poi_id"
    const val EVENT_PROPERTY_POI_CATEGORY_ID: String = "poi_category_id"
    const val EVENT_PROPERTY_EVENT_ID: String = "event_id"
    /**
     * shouldTrackEvent reads this key to decide whether to keep an event. The value must parse as
     * a positive Int; if it is missing, empty or non-positive, origin_guide_id is tried instead.
     */
    const val EVENT_PROPERTY_GUIDE_ID: String = "guide_id"

    const val EVENT_PROPERTY_SOCIAL_PROVIDER: String = "social_provider"

    const val EVENT_PROPERTY_MENUITEM_ID: String = "menuitem_id"
    const val EVENT_PROPERTY_MENUITEM_PURPOSE: String = "menuitem_purpose"
    const val EVENT_PROPERTY_MENUITEM_TYPE: String = "menuitem_type"
    const val EVENT_PROPERTY_MENUITEM_NAME: String = "menuitem_name"

    const val EVENT_PROPERTY_PERSONAL_SCHEDULE_ITEM_ID: String = "personal_schedule_item_id"
    const val EVENT_PROPERTY_INVITE_ONLY: String = "invite_only"

    const val EVENT_PROPERTY_DOWNLOAD_METHOD: String = "download_method"
    const val EVENT_PROPERTY_DOWNLOAD_CANCELLED: String = "download_cancelled"
    const val EVENT_PROPERTY_DOWNLOAD_DID_COMPLETE: String = "did_complete"
    const val EVENT_PROPERTY_DOWNLOAD_DURATION: String = "download_duration"

    const val EVENT_PROPERTY_GUIDEBOOK_IS_DOWNLOADED: String = "guidebook_is_downloaded"
    const val EVENT_PROPERTY_RESUMED: String = "resumed"
    const val EVENT_PROPERTY_ENROUTE: String = "enroute"
    const val EVENT_PROPERTY_DURATION: String = "duration"
    const val EVENT_PROPERTY_DURATION_PLAYED: String = "duration_played"
    const val EVENT_PROPERTY_PLAYBACK_METHOD: String = "playback_method"
    const val EVENT_PROPERTY_COMPLETED: String = "completed"
    const val EVENT_PROPERTY_AUTO_PLAYED: String = "auto_played"
    const val EVENT_PROPERTY_TOUR_ID: String = "tour_id"
    const val EVENT_PROPERTY_TOUR_TRACK_ID: String = "tour_track_id"
    const val EVENT_PROPERTY_TOUR_STOP_ID: String = "tour_stop_id"
    const val EVENT_PROPERTY_ACTION_TYPE: String = "action_type"
    const val EVENT_PROPERTY_TOUR_MEDIA_ID: String = "tour_media_id"
    const val EVENT_PROPERTY_TOUR_IS_REMOTE: String = "is_remote"

    const val EVENT_PROPERTY_MODE: String = "mode"
    const val EVENT_PROPERTY_VALUE_GENDER_MALE: String = "m"
    const val EVENT_PROPERTY_VALUE_GENDER_FEMALE: String = "f"
    const val EVENT_PROPERTY_VALUE_GENDER_UNKNOWN: String = "unknown"
    const val EVENT_PROPERTY_CATEGORY_NAME: String = "category_name"

    const val EVENT_PROPERTY_DISTANCE_FROM_POINT: String = "distance_from_point"
    const val EVENT_PROPERTY_DISTANCE_FROM_GUIDE: String = "distance_from_guide"
    const val EVENT_PROPERTY_HEADPHONES: String = "headphones"
    const val EVENT_PROPERTY_TYPE_POI: String = "POI"
    const val EVENT_PROPERTY_TYPE_MAP: String = "Map"
    const val EVENT_PROPERTY_TYPE_EVENT: String = "Event"

    const val EVENT_PROPERTY_DETAIL_VIEW_PRESENTED: String = "detail_view_presented"
    const val EVENT_PROPERTY_START_TIME: String = "start_time"
    const val EVENT_PROPERTY_SPEAKER: String = "speaker"

    const val EVENT_PROPERTY_HOUR_OF_DAY: String = "hour_of_day"

    const val EVENT_PROPERTY_POSITION_ACCURACY: String = "position_accuracy"

    const val EVENT_PROPERTY_ALBUM_ID: String = "album_id"
    const val EVENT_PROPERTY_TYPE_PHOTO: String = "Photo"
    // Social properties
    const val EVENT_PROPERTY_CHAT_LENGTH: String = "chat_length"
    const val EVENT_PROPERTY_RECEIVER: String = "receiver"
    const val EVENT_PROPERTY_LAYER_CONVERSATION_ID: String = "layer_conversation_id"
    const val EVENT_PROPERTY_TYPE_ALBUM: String = "Album"
    const val EVENT_PROPERTY_TYPE_NOTE: String = "Note"
    const val EVENT_PROPERTY_TYPE_NOTES: String = "Notes"
    const val EVENT_PROPERTY_TYPE_CUSTOM: String = "Custom"
    const val EVENT_PROPERTY_TYPE_GUIDE: String = "Guide"

    const val EVENT_PROPERTY_CUSTOM_LIST_ITEM_ID: String = "custom_list_item_id"
    const val EVENT_PROPERTY_INTERACTION_TYPE: String = "interaction_type"
    const val EVENT_PROPERTY_VERIFIED_ATTENDEE: String = "verified_attendee"
    const val EVENT_PROPERTY_CONNECTION_METHOD: String = "connection_method"

    const val EVENT_PROPERTY_CARD_TYPE: String = "card_type"
    const val EVENT_PROPERTY_CONTENT_TYPE: String = "content_type"
    const val EVENT_PROPERTY_CONTENT_ID: String = "content_id"
    const val EVENT_PROPERTY_TARGET_USER_ID: String = "target_user_id"

    /****** FEED */
    const val EVENT_PROPERTY_ORGANIZATION_ID: String = "organization_id"

    const val EVENT_PROPERTY_PHOTO_ID: String = "photo_id"
    const val EVENT_PROPERTY_BUTTON_NUMBER: String = "button_number"
    const val EVENT_PROPERTY_POST_ID: String = "post_id"
    const val EVENT_PROPERTY_COMMENT_ID: String = "comment_id"
    const val EVENT_PROPERTY_LIKE_COUNT: String = "like_count"
    const val EVENT_PROPERTY_TWILIO_CHANNEL_SID: String = "twilio_channel_sid"

    const val EVENT_PROPERTY_WAS_SUGGESTED: String = "was_suggested"
    const val EVENT_PROPERTY_SSO_REQUIRED: String = "sso_required"
    const val EVENT_PROPERTY_GATING_METHOD: String = "gating_method"

    const val EVENT_PROPERTY_REGISTRATION_REQUIRED: String = "registration_required"
    const val EVENT_PROPERTY_LOGIN_REQUIRED: String = "login_required"
    const val EVENT_PROPERTY_SCREEN_INDEX: String = "screen_index"
    const val EVENT_PROPERTY_REDEEM_CODE: String = "redeem_code"
    const val EVENT_PROPERTY_THEME_ID: String = "theme_id"

    const val EVENT_PROPERTY_USER_ID: String = "user_id"

    const val EVENT_PROPERTY_EXPERIENCE: String = "experience"
    const val EVENT_PROPERTY_NETWORK_REQUEST_MADE: String = "network_request_made"
    const val EVENT_PROPERTY_VERIFICATION_STATE: String = "verification_state"

    const val EVENT_PROPERTY_SETUP_METHOD: String = "setup_method"
    const val EVENT_PROPERTY_METHOD: String = "method"
    const val EVENT_PROPERTY_METHOD_TYPE: String = "method_type"
    const val EVENT_PROPERTY_SERVICE_PROVIDER: String = "service_provider"
    const val EVENT_PROPERTY_SCAN_TYPE: String = "scan_type"
    const val EVENT_PROPERTY_EXPERIMENT: String = "experiment"
    const val EVENT_PROPERTY_SEARCH_HISTORY: String = "search_history"

    const val EVENT_PROPERTY_TIME_SINCE_START: String = "time_since_start"
    const val EVENT_PROPERTY_OPEN_METHOD: String = "open_method"

    /**
     * shouldTrackEvent falls back to this key when guide_id is missing, empty or non-positive. It
     * is not read when guide_id is non-numeric, because the parse throws before the fallback can
     * run.
     */
    const val EVENT_PROPERTY_ORIGIN_GUIDE_ID: String = "origin_guide_id"
    const val EVENT_PROPERTY_SESSION_ID: String = "session_id"
    const val EVENT_PROPERTY_SPACE_ID: String = "space_id"
    const val EVENT_PROPERTY_SPONSOR_ID: String = "sponsor_id"

    /*****
     * Profile Connections  */

    const val EVENT_PROPERTY_VALUE_CONNECTION_ATTENDEE_LIST: String = "attendee_list"
    const val EVENT_PROPERTY_VALUE_CONNECTION_MORE_USER_LIKES: String = "more_user_likes"
    const val EVENT_PROPERTY_VALUE_CONNECTION_PROFILE_VIEW: String = "profile_view"
    const val EVENT_PROPERTY_VALUE_CONNECTION_SUGGESTED_CAROUSEL: String = "suggestions_carousel"
    /**
     * This is the same string as EVENT_PROPERTY_VALUE_SCAN, so isNonCategoryName returns true for
     * it too, and the two cannot be told apart by content.
     */
    const val EVENT_PROPERTY_VALUE_CONNECTION_SCAN: String = "scan"

    /***** VALUES  */

    const val EVENT_PROPERTY_VALUE_SEARCH: String = "search"
    /**
     * Together with EVENT_PROPERTY_VALUE_SEARCH above, the ten values through
     * EVENT_PROPERTY_VALUE_RECOMMENDED are exactly the set isNonCategoryName accepts. A value
     * added to this block is not recognised there unless that method is extended as well.
     */
    const val EVENT_PROPERTY_VALUE_SEARCH_SUGGESTION: String = "search_suggestion"
    const val EVENT_PROPERTY_VALUE_CODE: String = "code"
    const val EVENT_PROPERTY_VALUE_LINK: String = "link"
    const val EVENT_PROPERTY_VALUE_ROOT: String = "root"
    const val EVENT_PROPERTY_VALUE_BUNDLED: String = "bundled"
    const val EVENT_PROPERTY_VALUE_ONE_STEP: String = "one_step"
    const val EVENT_PROPERTY_VALUE_SCAN: String = "scan"
    const val EVENT_PROPERTY_VALUE_BROWSE: String = "browse"
    const val EVENT_PROPERTY_VALUE_RECOMMENDED: String = "recommended"

    const val EVENT_PROPERTY_VALUE_EXTERNAL_LINK_TAPPED: String = "tapped"
    const val EVENT_PROPERTY_VALUE_EXTERNAL_LINK_COPIED: String = "copied"

    /**
     * These four hold PascalCase strings like the event names, unlike the snake_case property keys
     * around them.
     */
    const val EVENT_PROPERTY_REVIEW_DISPLAYED: String = "ReviewPromptDisplayed"
    const val EVENT_PROPERTY_REVIEW_DISMISSED: String = "ReviewPromptDismissed"
    const val EVENT_PROPERTY_REVIEW_FEEDBACK_LINK_TAPPED: String = "ReviewPromptFeedbackLinkTapped"
    const val EVENT_PROPERTY_REVIEW_REVIEW_LINK_TAPPED: String = "ReviewPromptReviewLinkTapped"

    const val EVENT_PROPERTY_REVIEW_ATTEMPT_NUMBER: String = "attempt_number"
    const val EVENT_PROPERTY_REVIEW_STAR_RATING: String = "star_rating"

    const val EVENT_PROPERTY_VALUE_SIGNUP: String = "signup"
    const val EVENT_PROPERTY_VALUE_LOGIN: String = "login"
    const val EVENT_PROPERTY_VALUE_MY_SCHEDULE: String = "my_schedule"
    const val EVENT_PROPERTY_VALUE_EMAIL: String = "email"
    const val EVENT_PROPERTY_VALUE_PUBLIC: String = "public"
    const val EVENT_PROPERTY_VALUE_ATTENDANCE: String = "attendance"
    const val EVENT_PROPERTY_VALUE_DRAWER: String = "drawer"
    const val EVENT_PROPERTY_VALUE_APP_DRAWER: String = "app_drawer"
    const val EVENT_PROPERTY_VALUE_GUIDE_DRAWER: String = "guide_drawer"
    const val EVENT_PROPERTY_VALUE_EXPLORE: String = "explore"

    const val EVENT_PROPERTY_VALUE_NOTIFICATION: String = "notification"
    const val EVENT_PROPERTY_VALUE_SWIPE: String = "swipe"
    const val EVENT_PROPERTY_VALUE_TAP: String = "tap"
    const val EVENT_PROPERTY_VALUE_BACK: String = "back"

    const val EVENT_PROPERTY_VALUE_PROGRESS: String = "progress"
    const val EVENT_PROPERTY_VALUE_DURATION: String = "duration"
    const val EVENT_PROPERTY_VALUE_ATTENDANCE_RECORD: String = "attendance_record"

    const val EVENT_PROPERTY_VALUE_GLOBAL: String = "global"

    const val EVENT_PROPERTY_VALUE_SCORE: String = "score"

    const val EVENT_PROPERTY_VALUE_SURVEY_ID: String = "gb_survey_id"
    const val EVENT_PROPERTY_VALUE_ANSWERSET_ID: String = "answerset_id"
    const val EVENT_PROPERTY_VALUE_NUMBER_QUESTIONS_ANSWERED: String = "number_questions_answered"
    const val EVENT_PROPERTY_VALUE_RESPONSE_SUBMITTED: String = "response_submitted"

    const val EVENT_PROPERTY_VALUE_QUIT: String = "quit"

    const val EVENT_PROPERTY_VALUE_TOUR_COMPLETION: String = "tour_completion"

    const val EVENT_PROPERTY_VALUE_ALBUM: String = "album"
    // Social Events
    const val EVENT_PROPERTY_VALUE_MESSAGES: String = "messages"

    const val EVENT_PROPERTY_VALUE_PHONE: String = "phone"
    const val EVENT_PROPERTY_VALUE_CAMERA: String = "camera"

    const val EVENT_PROPERTY_VALUE_GUIDE_DISCOVERY: String = "guide_discovery"
    const val EVENT_PROPERTY_VALUE_SIGN_UP_CARD: String = "sign_up_card"
    const val EVENT_PROPERTY_VALUE_ONBOARDING: String = "onboarding"

    const val EVENT_PROPERTY_VALUE_ATTENDEES_MODULE: String = "attendees_module"
    const val EVENT_PROPERTY_VALUE_WEBSITE: String = "website"

    const val EVENT_PROPERTY_VALUE_ACCOUNT_MANAGEMENT: String = "account_management"
    const val EVENT_PROPERTY_VALUE_ACTIVITY_FEED: String = "activity_feed"

    const val EVENT_PROPERTY_VALUE_QUESTION_INTERACTIONS: String = "question_interactions"

    const val EVENT_PROPERTY_VALUE_NOTIFICATION_CENTER_MESSAGES: String = "notification_center_messages"
    const val EVENT_PROPERTY_VALUE_NOTIFICATION_CENTER_CONNECTIONS: String = "notification_center_connections"
    const val EVENT_PROPERTY_VALUE_SCAN_TYPE_CUSTOM_LIST_ITEM: String = "custom_list_item"

    const val EVENT_PROPERTY_VALUE_SCAN_TYPE_ATTENDANCE_VERIFICATION: String = "attendance_verification"
    /**
     * Equals EVENT_PROPERTY_GBURL, so this scan-type value and that property key are the same
     * string.
     */
    const val EVENT_PROPERTY_VALUE_SCAN_TYPE_GBURL: String = "gburl"

    const val EVENT_PROPERTY_VALUE_SCAN_TYPE_CONNECTION: String = "connection"
    const val EVENT_PROPERTY_VALUE_SCAN_TYPE_URL: String = "url"

    const val EVENT_PROPERTY_VALUE_MENU_ITEM_CARDS: String = "menu_item_cards"

    /**
     * Same "email" string as EVENT_PROPERTY_VALUE_EMAIL, so either constant gives identical
     * output.
     */
    const val EVENT_PROPERTY_VALUE_SETUP_METHOD_EMAIL: String = "email"
    const val EVENT_PROPERTY_VALUE_SETUP_METHOD_SOCIAL_MEDIA: String = "social_media"
    const val EVENT_PROPERTY_VALUE_SETUP_METHOD_INVITE: String = "invite"
    const val EVENT_PROPERTY_VALUE_SETUP_METHOD_EXISTING_ACCOUNT: String = "existing_account"

    const val EVENT_PROPERTY_VALUE_GUIDE_PREVIEW_LOGIN: String = "guide_preview_login"
    const val EVENT_PROPERTY_VALUE_GUIDE_PROFILE_VIEW: String = "guide_profile_view"
    const val EVENT_PROPERTY_VALUE_PROFILE_SEARCH: String = "profile_search"
    const val EVENT_PROPERTY_VALUE_PROFILE_CONNECTIONS_LIST: String = "profile_connections_list"

    const val PROPERTY_GUIDE_USER_GENDER: String = "guide_user_gender"
    const val PROPERTY_GUIDE_USER_ID: String = "guide_user_id"
    /**
     * Filled by setAppIdProperty. device_id and min_app_version below are filled by
     * setDeviceIdProperty and setMinAppVersionProperty. The two guide-user keys above are not set
     * anywhere in this object.
     */
    const val PROPERTY_APP_ID: String = "app_id"
    const val PROPERTY_DEVICE_ID: String = "device_id"
    const val PROPERTY_MIN_APP_VERSION: String = "min_app_version"

    // Analytics values reported for each feed interaction type
    @JvmField
    var FEED_INTERACTION_TYPE_MAP: Map<FEED_INTERACTION_TYPE, String>

    // Analytics values reported for each photo interaction type
    var PHOTO_INTERACTION_TYPE_MAP: Map<PHOTO_INTERACTION_TYPE, String>?

    enum class FEED_INTERACTION_TYPE {
        // Each constant is a key in FEED_INTERACTION_TYPE_MAP, which init fills for all twelve.
        // The reported value is the mapped snake_case string, not the enum name; for example,
        // VIEW_PHOTOS_DETAIL maps to "photo_detail_view". A constant added here without a matching
        // put makes the map return null for it.
        VIEW_ADMIN_DETAIL, VIEW_POST_DETAIL, VIEW_USER_PROFILE, VIEW_ATTENDEES, VIEW_PHOTOS_DETAIL, VIEW_PHOTOS_ALBUM, VIEW_SESSION_DETAIL, VIEW_SCHEDULE, VIEW_MY_SCHEDULE, PHOTO_UPLOAD, CHECK_IN, VIEW_SPONSOR_DETAIL
    }

    enum class PHOTO_INTERACTION_TYPE {
        /**
         * Keys of PHOTO_INTERACTION_TYPE_MAP: PHOTO_DELETE maps to "photo_delete" and PHOTO_REPORT
         * to "photo_report".
         */
        PHOTO_DELETE, PHOTO_REPORT
    }

    /**
     * Convenience methods
     */

    @JvmStatic
    fun dequeueTrackingEvent(id: String?): TrackerEvent {
        // Forwards to the factory's tracker without going through shouldTrackEvent and returns
        // whatever the tracker gives back for that id. A null id throws NullPointerException at
        // id!!, and so does a factory with no tracker.
        return AnalyticsTrackerFactory.getInstance().tracker!!.dequeueTrackingEvent(id!!)
    }

    @JvmStatic
    fun enqueueTrackingEvent(event: TrackerEvent) {
        // An event rejected by shouldTrackEvent is dropped with no error and no return value, so
        // callers cannot tell a filtered event from a queued one.
        if (shouldTrackEvent(event)) {
            AnalyticsTrackerFactory.getInstance().tracker!!.enqueueTrackingEvent(event)
        }
    }

    @JvmStatic
    fun isAnalyticsTrackerEnabled(context: Context?): Boolean {
        // Returns false for a null context, or when the default SharedPreferences or the resources
        // are null. Otherwise the result is the boolean resource use_analytics. The preferences
        // object only serves as a null check; no value is read from it. The track and enqueue
        // methods here do not consult this method.
        return if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null && context.resources != null) {
            context.resources.getBoolean(R.bool.use_analytics)
        } else {
            false
        }
    }

    @JvmStatic
    fun isNonCategoryName(value: String): Boolean {
        // Exact, case-sensitive match against ten fixed values. "search" gives true, while
        // "Search" and "Keynotes" give false. The constants are the receivers of equals, so a
        // null-safe comparison is kept, and a value that differs only by case or trailing
        // whitespace, such as "scan ", does not match.
        return EVENT_PROPERTY_VALUE_CODE.equals(value)
                || EVENT_PROPERTY_VALUE_SEARCH.equals(value)
                || EVENT_PROPERTY_VALUE_SEARCH_SUGGESTION.equals(value)
                || EVENT_PROPERTY_VALUE_LINK.equals(value)
                || EVENT_PROPERTY_VALUE_ROOT.equals(value)
                || EVENT_PROPERTY_VALUE_BUNDLED.equals(value)
                || EVENT_PROPERTY_VALUE_ONE_STEP.equals(value)
                || EVENT_PROPERTY_VALUE_SCAN.equals(value)
                || EVENT_PROPERTY_VALUE_BROWSE.equals(value)
                || EVENT_PROPERTY_VALUE_RECOMMENDED.equals(value)

    }

    @JvmStatic
    fun isTrackingEventQueued(id: String?): Boolean {
        // A null id throws at id!! before the tracker is asked. No shouldTrackEvent check applies
        // to this lookup.
        return AnalyticsTrackerFactory.getInstance().tracker!!.isTrackingEventQueued(id!!)
    }

    @JvmStatic
    fun registerPersistentProperty(propertyName: String?, propertyValue: String?) {
        // A null name or value is skipped silently here, so nothing is registered and nothing
        // changes in the tracker. The Once and unregister helpers throw on null instead.
        if (propertyName != null && propertyValue != null) {
            AnalyticsTrackerFactory.getInstance().tracker!!.registerPersistentProperty(propertyName, propertyValue)
        }
    }

    @JvmStatic
    fun registerPersistentPropertyOnce(propertyName: String?, propertyValue: String?) {
        // Both arguments are forced with !!, so a null name or value throws NullPointerException
        // instead of being skipped as in registerPersistentProperty.
        AnalyticsTrackerFactory.getInstance().tracker!!.registerPersistentPropertyOnce(propertyName!!, propertyValue!!)
    }

    @JvmStatic
    fun registerPersistentPropertyOnce(propertyName: String?, propertyValue: Int) {
        // This is the Int overload, which setMinAppVersionProperty selects. Only the name can be
        // null, and it is forced with !!.
        AnalyticsTrackerFactory.getInstance().tracker!!.registerPersistentPropertyOnce(propertyName!!, propertyValue)
    }

    @JvmStatic
    fun setAppIdProperty(context: Context) {
        // Reads the app_id string resource and registers it under app_id through the String
        // overload of registerPersistentPropertyOnce.
        AnalyticsTrackerUtil.registerPersistentPropertyOnce(AnalyticsTrackerUtil.PROPERTY_APP_ID, context.getString(R.string.app_id))
    }

    @JvmStatic
    fun setDeviceIdProperty(context: Context?) {
        // The device id comes from ApiUtils.getUUID, which is given the possibly null context.
        // registerPersistentPropertyOnce forces the value with !!, so a null result would throw
        // there.
        AnalyticsTrackerUtil.registerPersistentPropertyOnce(AnalyticsTrackerUtil.PROPERTY_DEVICE_ID, ApiUtils.getUUID(context))
    }

    @JvmStatic
    fun setMinAppVersionProperty(context: Context) {
        // getInteger returns Int, so this call selects the Int overload of
        // registerPersistentPropertyOnce and passes the version as a number, not a string.
        AnalyticsTrackerUtil.registerPersistentPropertyOnce(AnalyticsTrackerUtil.PROPERTY_MIN_APP_VERSION, context.getResources().getInteger(R.integer.gb_version))
    }

    @JvmStatic
    private fun shouldTrackEvent(event: TrackerEvent): Boolean {
        // Both ids are read as strings. guideId is a var because the fallback below may replace it
        // with the origin id.
        var guideId: String? = event.getProperty(EVENT_PROPERTY_GUIDE_ID)
        val originGuideId: String? = event.getProperty(EVENT_PROPERTY_ORIGIN_GUIDE_ID)

        try {
            // A missing, empty or non-positive guide_id falls back to origin_guide_id. For
            // example, guide_id "0" with origin_guide_id "42" is judged as guide "42". A guide_id
            // of "-3" with no origin id becomes empty and is treated as having no guide.
            if (TextUtils.isEmpty(guideId) || Integer.parseInt(guideId) <= 0) {
                guideId = originGuideId
            }
        } catch (e: NumberFormatException) {
            // When guide_id is not a number, parseInt throws before the fallback runs, so guideId
            // keeps its original text and origin_guide_id is never consulted. For example,
            // guide_id "abc" with origin_guide_id "42" stays "abc", and the event is dropped
            // unless it has one of the exempt names. A value past Int range, such as "3000000000",
            // fails the same way. The exception is printed and sent to CrashLogger, then swallowed
            // so the decision still returns.
            e.printStackTrace()
            CrashLogger.logException(e)
        }

        // An event is tracked only if it has a non-empty name and one of these holds: it has no
        // guide id after the fallback, it is a guide download, preview download or device
        // registration event, or its guide id parses to a positive number. The named download and
        // registration events pass before any parse, so their guide id may have any form; any other
        // event whose guide id is not a number is not tracked.
        return (!TextUtils.isEmpty(event.eventName)
                && (TextUtils.isEmpty(guideId) || (event.eventName.equals(EVENT_NAME_GUIDE_DOWNLOAD) || event.eventName.equals(EVENT_NAME_PREVIEW_GUIDE_DOWNLOAD) || event.eventName.equals(EVENT_NAME_DEVICE_REGISTERED)) || (guideId?.toIntOrNull() ?: 0) > 0))
    }

    @JvmStatic
    fun trackEvent(event: TrackerEvent) {
        // Uses the same filter as the enqueue path. A rejected event is neither sent nor reported
        // as rejected.
        if (shouldTrackEvent(event)) {
            AnalyticsTrackerFactory.getInstance().tracker!!.trackEvent(event)
        }
    }

    @JvmStatic
    fun unregisterPersistentProperty(propertyName: String?) {
        // A null name throws at propertyName!!. There is no silent null skip as in
        // registerPersistentProperty.
        AnalyticsTrackerFactory.getInstance().tracker!!.unregisterPersistentProperty(propertyName!!)
    }

    @JvmStatic
    fun enqueueTrackingEvent(id: String?, event: TrackerEvent) {
        if (shouldTrackEvent(event)) {
            // The filter runs before id!!, so a null id throws only when the event would have been
            // queued. A rejected event with a null id returns quietly.
            AnalyticsTrackerFactory.getInstance().tracker!!.enqueueTrackingEvent(id!!, event)
        }
    }

    @JvmStatic
    fun trackEvent(event: TrackerEvent, organizationId: Long) {
        // organization_id is added only for a positive id. For example, 0 or -1 leaves the event
        // unchanged, while 17 adds organization_id = 17 as a Long. The property is set on the
        // caller's event before filtering, so it stays on that object even when shouldTrackEvent
        // drops the event.
        if (organizationId > 0) {
            event.addProperty(EVENT_PROPERTY_ORGANIZATION_ID, organizationId)
        }
        // Delegates to the single-argument overload so the same shouldTrackEvent check applies.
        // The organization id plays no part in that check.
        trackEvent(event)
    }

    @JvmStatic
    fun enqueueTrackingEvent(event: TrackerEvent, organizationId: Long) {
        // Applies the same positive-only rule as the trackEvent overload. The event is changed
        // before the filter inside enqueueTrackingEvent(event) runs.
        if (organizationId > 0) {
            event.addProperty(EVENT_PROPERTY_ORGANIZATION_ID, organizationId)
        }
        enqueueTrackingEvent(event)
    }

    init {

        // Runs once when the object is initialized and assigns both maps, which are declared above
        // without initializers. Any code reading the maps depends on this block having run.
        val feedInteractionTypeMap = HashMap<FEED_INTERACTION_TYPE, String>()
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_ADMIN_DETAIL, "admin_detail_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_POST_DETAIL, "post_detail_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_USER_PROFILE, "user_profile_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_ATTENDEES, "attendees_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_PHOTOS_DETAIL, "photo_detail_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_PHOTOS_ALBUM, "photo_album_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_SESSION_DETAIL, "session_detail_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_SCHEDULE, "schedule_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_MY_SCHEDULE, "my_schedule_view")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.PHOTO_UPLOAD, "photo_upload")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.CHECK_IN, "check_in")
        feedInteractionTypeMap.put(FEED_INTERACTION_TYPE.VIEW_SPONSOR_DETAIL, "sponsor_detail_view")

        // The map is wrapped read-only, so put or remove through FEED_INTERACTION_TYPE_MAP throws
        // UnsupportedOperationException. The property itself is a var, so the whole map can still
        // be replaced by assignment.
        FEED_INTERACTION_TYPE_MAP = Collections.unmodifiableMap(feedInteractionTypeMap)

        val photoInteractionTypeMap = HashMap<PHOTO_INTERACTION_TYPE, String>()
        photoInteractionTypeMap.put(PHOTO_INTERACTION_TYPE.PHOTO_DELETE, "photo_delete")
        photoInteractionTypeMap.put(PHOTO_INTERACTION_TYPE.PHOTO_REPORT, "photo_report")

        // The photo map gets the same read-only wrapping. Its declared type is nullable, so Kotlin
        // callers need null-safe access even though init always assigns it.
        PHOTO_INTERACTION_TYPE_MAP = Collections.unmodifiableMap(photoInteractionTypeMap)
    }
}

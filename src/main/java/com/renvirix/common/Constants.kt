/*
 * Holds shared constant values in nested objects, with no state: preference keys, a date pattern,
 * gender codes, platform and error strings, message template names, default times, service
 * category keys, password length limits, blocked file extensions and an attachment size cap.
 */
package com.renvirix.common

object Constants {
    /**
     * PREF_NAME names the preferences store, and each KEY_ value is a key inside it. Changing a
     * key string means values saved under the old string are no longer found.
     */
    object Settings {
        const val PREF_NAME = "Settings"

        const val KEY_USER = "user"
        const val KEY_CURRENT_SCHOOL_ID = "currentSchoolId"
        const val KEY_CLASS_TIMETABLE = "classTimeTable"
        const val KEY_NEW_APP_POP_UP = "newAppPopUp"
        const val KEY_APP_RATING = "appRating"
        const val KEY_HINT_IS_SHOWN = "hintIsShown"
        const val KEY_CURRENT_PUPIL_ID = "currentPupilId"
        const val KEY_LAST_VISITED_SCREEN = "lastVisitedScreen"
        const val KEY_CURRENT_CLASS_ID = "currentClassId"
        const val KEY_CURRENT_ACTIVITY_NAME = "currentActivityName"
        /**
         * The stored key string differs from the constant's name, so a search for the stored
         * string will not match the name.
         */
        const val KEY_CONVERSATIONS_STATUS = "isConversationsEnabled"
        const val KEY_IS_MESSAGES_BANNER_SHOWN = "isMessagesBannerShown"
        const val KEY_IS_SHOULD_SKIP_CONVERSATION_SETTINGS_SCREEN = "skipConversationSettingsScreen"
        const val KEY_IS_MARKED_NAMES_HIDDEN = "isMarkedNamesHidden"
        const val KEY_DATA_FOR_IGNORE_PHONE_NUMBER_BANNER = "dataForIgnorePhoneNumberBanner"
        const val KEY_DATA_FOR_IGNORE_FEATURE_BANNER = "dataForIgnoreFeatureBanner"
        const val KEY_FOX_DRIVE_SORT_TYPE = "foxDriveSortType"
        const val KEY_PORTFOLIO_SORT_TYPE = "portfolioSortType"
        const val KEY_HAS_NEWS_UNREAD_DATA = "hasNewsUnreadData"
        const val KEY_CURRENT_INVENTORY_ID = "currentInventoryId"
        const val KEY_CURRENT_PROHIBITED_PROPERTY = "currentProhibitedPropertyForBottomNavigation"
        const val KEY_ROLE = "role"
        const val KEY_NEED_SHOW_TUTORIAL = "needShowTutorial"
        const val KEY_NEED_SHOW_PRIVATE_MODE = "needShowHintPrivateMode"
        const val KEY_PLAN_EXPIRATION_NOTIFY_SKIP_DATES = "planExpirationNotifySkipDates"
        /**
         * The stored string says "translate", while the constant name says "translation".
         */
        const val KEY_TRANSLATION_PERMISSION_NEEDED = "translatePermissionNeeded"
        const val KEY_SMART_CLASS_CHAT_INFO_IS_SHOWN = "smartClassChatInfoIsShown"
        const val KEY_LAST_PUSH_REGISTRATION_DATE = "pushRegistrationDate"
        const val KEY_EMPLOYEES_TYPE = "organizationEmployeesType"
        const val KEY_PARTICIPANTS_TYPE = "organizationParticipantsType"
        const val KEY_FCM_TOKEN = "FCMToken"
        const val KEY_ORGANIZATION_MAX_ROLE = "organizationMaxRoles"
        const val KEY_ACTOR_TYPE_ID = "allActorTypeIds"
        const val KEY_TOKENS = "tokens"
        const val KEY_LAST_SEEN_GLOBAL_FEED = "lastSeenGlobalFeed"
        const val KEY_LAST_SEEN_CLASS_FEED = "lastSeenClassFeed"
        const val KEY_REGISTRATION_ID = "registrationId"
    }

    object DateTimeFormat {
        /**
         * Pattern letters: dd is the day and MM the month, each padded to two digits, and yyyy is
         * a four-digit year. A lowercase mm would mean minutes instead of month.
         */
        const val DATE_FORMAT: String = "dd.MM.yyyy"
    }

    object HolderType {
        /**
         * internal limits these constants to the same module, while the ones without a modifier
         * are public.
         */
        internal const val HOLDER = "Holder"
    }

    object Gender {
        /**
         * Genders are integer codes 0, 1 and 2. Any stored or compared value depends on these
         * numbers staying fixed.
         */
        internal const val MALE = 0
        internal const val FEMALE = 1
        internal const val OTHER = 2
    }

    object ParentsRelation {
        internal const val OTHER: String = "Other"
    }

    object ApplicationType {
        internal const val THERESIANUM: String = "Theresianum"
    }

    object Platform {
        /**
         * There are two platform names, a general one and one used for Huawei.
         */
        internal const val APP_PLATFORM = "Android"
        internal const val APP_PLATFORM_HUAWEI = "Huawei"
    }

    object ErrorMessage {
        internal const val LIMIT_ERROR = "out_of_units"
        internal const val NOT_VIDEO_CONFERENCE = "not_video_conference"
    }

    object MessageTemplate {
        /**
         * Each template constant's value is its PascalCase string, which differs from some of the
         * names. For example, LEAVING_TIME holds "ComingLeavingTime".
         */
        const val ABSENCE = "Absence"
        const val MEDICAL = "MedicalInfo"
        const val ILLNESS = "Illness"
        const val EMERGENCY = "Emergency"
        const val BEHAVIOR = "Behavior"
        const val LEAVING_TIME = "ComingLeavingTime"
        const val HOMEWORK = "Homework"
        const val SURVEY = "Survey"
        const val MEETING = "Meeting"
        const val TIMETABLE_CHANGE = "TimetableChange"
        const val EVENT = "Event"
        const val EXCURSION = "Excursion"
        const val SCHOOL_EVENT = "SchoolEvent"
        const val APPOINTMENT = "Appointment"
        const val PAYMENT = "Payment"
        const val UNDEFINED = "Undefined"
    }

    object UserProfile {
        /**
         * The default from-time is later in the day than the default until-time, so the span wraps
         * past midnight: 18:00 to 06:00 covers 12 hours.
         */
        const val DEFAULT_FROM: String = "18:00"
        const val DEFAULT_UNTIL: String = "06:00"
    }

    object ServicesCategoryKey {
        const val SCHOOL_MATERIALS: String = "SchoolMaterials"
        const val TUTORING: String = "Tutoring"
        const val TEACHING: String = "TeachingContent"
        const val HARDWARE: String = "Hardware"
        const val TRAININGS: String = "Trainings"
        const val APPS: String = "Apps"
        const val MORE: String = "More"
    }

    object ServiceLink {
        const val PARENT_SERVICE_LINK: String = "https://school.example/de/parents/"
        const val TEACHER_SERVICE_LINK: String = "https://school.example/de/teachers/"
    }

    object LoginSettings {
        /**
         * Registration requires a longer password than the general minimum. A 7-character password
         * meets the limit of 6 but not the limit of 9.
         */
        const val MIN_PASSWORD_LENGTH = 6
        const val MIN_REGISTER_PASSWORD_LENGTH = 9
    }

    /**
     * This is a val rather than const because const allows only primitives and String. The
     * extensions are lowercase and have no leading dot.
     */
    val RESTRICTED_FILES_TYPES = arrayOf("exe", "bat", "sh")

    /** The largest file, in bytes, that a message may carry. */
    const val ATTACHMENT_SIZE_LIMIT = 20L * 1024 * 1024

    const val DEFAULT_ID = "00000000-0000-0000-0000-000000000000"
}

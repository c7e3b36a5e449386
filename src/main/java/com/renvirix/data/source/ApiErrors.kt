/*
 * Holds compile-time string constants, grouped into nested objects for registration, messages,
 * interviews and file storage, with general codes at top level. Because they are const values they
 * can be used directly as branches in a when expression. Any comparison against them is exact, so
 * each value must match its source text character for character.
 */
package com.renvirix.data.source

object ApiErrors {
    object Registration {
        /**
         * These three values differ only in the suffix after Key_, so each must be checked exactly
         * rather than by prefix.
         */
        const val INVALID_CODE_KEY_KIDS_FOX = "Key_KidsFox"
        const val INVALID_CODE_KEY_SCHOOL_FOX = "Key_SchoolFox"
        const val INVALID_CODE_KEY_THERESIANUM = "Key_Theresianum"
        const val ALL_PARENTS_CONNECTED = "pupil.no_more_parents"
        const val PARENTS_ALREADY_ASSIGNED = "pupil.parent_alredy_assigned"
        const val GET_PUPIL_FAILED = "get_pupil.failed"
        /**
         * The brackets and single quotes are part of the value, so text is matched only if it
         * carries them too.
         */
        const val EMAIL_USED_FAILED = "['Email.used']"
    }
    object Message {
        const val GET_MESSAGE = "get_message.failed"
        const val NO_ARRAY_PUPILS_IDS = "userIds.required"
        const val NO_ARRAY_TEACHERS_IDS = "teacherIds.required"
    }
    object Interview {
        const val INTERVIEW_SLOT_NOT_FOUND = "interview_slot_not_found"
        const val NO_PERMISSION_FOR_ALLOCATION = "no_permission_for_allocation"
        const val PARENTS_CANT_BOOK = "parents_cant_book"
        const val NO_INTERVIEW_FOR_PUPIL_CLASS = "no_interview_for_pupil_class"
        const val ALREADY_BOOKED_BY_OTHER_PARENT = "already_booked_by_other_parent"
    }

    object FoxDrive {
        const val FOXDRIVE_FULL = "foxdrive_full"
        /**
         * Unlike most values here, this one contains a space instead of an underscore.
         */
        const val FILE_TOO_BIG = "file too big"
    }

    const val ALREADY_EXISTS = "already_exists"
    const val NOT_FOUND = "not_found"
    const val UNAUTHORIZED = "unauthorized"
    const val NO_ACCESS = "not_access"

}

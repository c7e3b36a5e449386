/*
 * Maps each push kind to a string resource that getTopic resolves through a Context, and maps a
 * push's notificationType text back to a kind. Matching compares the whole constant name ignoring
 * case, so each constant's name is the value the push must carry, and renaming a constant stops
 * those pushes from matching.
 */
package com.renvirix.data.enums

import android.content.Context
import androidx.annotation.StringRes
import com.renvirix.R

/**
 * The kinds of push, each with its topic: the notification's title, or for payments, services and
 * conversations the pattern of its text.
 */
enum class NotificationType(@StringRes private val topic: Int) {
    SCHOOL_INFO_ITEM_ADDED(R.string.notification_topic_school_info_item_added),
    ACTIVITY_FEED(R.string.notification_topic_activity_feed),
    NEW_MESSAGE(R.string.notification_topic_new_message),
    SIGNATURE_REMINDER(R.string.notification_topic_signature_reminder),
    ALL_SIGNED(R.string.notification_topic_all_signed),
    EVENT(R.string.notification_topic_event),
    CHANGED_MESSAGE(R.string.notification_topic_changed_message),
    ATTENDANCE_CHANGED(R.string.notification_topic_attendance_changed),
    CO_USER_SIGNED(R.string.notification_topic_co_user_signed),
    RECIPIENT_READ(R.string.notification_topic_recipient_read),
    NEW_INSTANT_MESSAGE(R.string.notification_topic_new_instant_message),
    NEW_SYSTEM_MESSAGE(R.string.notification_topic_new_system_message),
    PARENT_TEACHER_MEETING(R.string.notification_topic_parent_teacher_meeting),
    /**
     * The PUSH_ prefix is part of the matched name, so the push must send push_payment_marked_paid
     * in some letter case, not payment_marked_paid.
     */
    PUSH_PAYMENT_MARKED_PAID(R.string.notification_topic_payment_marked_paid),
    PUSH_PAYMENT_MARKED_PART_PAID(R.string.notification_topic_payment_marked_part_paid),
    PUSH_PAYMENT_MARKED_NOT_PAID(R.string.notification_topic_payment_marked_not_paid),
    PUSH_PAYMENT_REMINDER(R.string.notification_topic_payment_reminder),
    PUSH_SERVICES_ACTIVATED(R.string.notification_topic_services_activated),
    GENERAL(R.string.notification_topic_general),
    PUSH_NEW_CONVERSATION(R.string.notification_topic_new_conversation),
    PUSH_NEW_CONVERSATION_USERS(R.string.notification_topic_new_conversation_users),
    PUSH_NEW_CONVERSATION_MESSAGE(R.string.notification_topic_new_conversation_message);

    /**
     * The string is read on each call, so it follows the Context's current resources and locale.
     */
    fun getTopic(context: Context): String = context.getString(topic)

    /**
     * There is no fallback to GENERAL: a null name gives null because equals with a null argument
     * is false, and callers must handle that null.
     */
    companion object {
        /**
         * The type that a push's notificationType names, in any letter case; null for an unknown one.
         */
        @Suppress("UNUSED_PARAMETER")
        fun getTypeByName(context: Context, name: String?): NotificationType? =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}

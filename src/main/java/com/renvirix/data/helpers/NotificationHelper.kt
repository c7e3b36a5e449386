/*
 * Turns an incoming push data map into side effects and, unless the push is silent, a system
 * notification. handleMessage resolves the notification type, then per type picks the text, posts
 * sticky reload events, launches use cases on the injected scope and collects sync workers that
 * are enqueued as unique work. The resolved text, topic, role and navigation parameters then go to
 * the teacher or non-teacher handler, which put a PushIntent extra on a MainActivity intent.
 * createNotification wraps that intent in a PendingIntent and posts the notification, plus a group
 * summary for non-default groups on Android N and later.
 */
package com.renvirix.data.helpers

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.enums.NotificationType
import com.renvirix.data.enums.ParentTeacherMeetingAction
import com.renvirix.data.enums.RoleType
import com.renvirix.data.events.ParentTeacherInterviewChangesEvent
import com.renvirix.data.events.ReloadConversationChatEvent
import com.renvirix.data.events.ReloadConversationParticipantsEvent
import com.renvirix.data.events.ReloadConversationUnreadEvent
import com.renvirix.data.events.ReloadFoxServicesEvent
import com.renvirix.data.events.ReloadInventoryEvent
import com.renvirix.data.events.ReloadMessageAnswersEvent
import com.renvirix.data.events.SyncSystemMessagesEvent
import com.renvirix.data.events.UpdateActivityFeedsEvent
import com.renvirix.data.model.conversations.ConversationsParams
import com.renvirix.data.model.holdernews.HolderNewsParams
import com.renvirix.data.model.message.MessageItemParams
import com.renvirix.data.source.pupils.PupilsRepository
import com.renvirix.data.workers.SyncConversationsWorker
import com.renvirix.data.workers.SyncMessageByIdWorker
import com.renvirix.di.NOTIFICATION_CHANNEL_ID
import com.renvirix.domain.feed.UpdateLastSeenFeedUseCase
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.screen.main.MainActivity
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no mutable state of its own; each call to handleMessage works only on its argument map and
 * the injected collaborators. The scope runs the suspending use cases and the pupil lookup, so
 * work started there can finish after handleMessage has returned.
 */
class NotificationHelper(
    private val context: Context,
    private val pupilsRepository: PupilsRepository,
    private val updateUnreadDataUseCase: UpdateUnreadDataUseCase,
    private val updateLastSeenFeedUseCase: UpdateLastSeenFeedUseCase,
    private val scope: CoroutineScope
) {

    /**
     * Every value is read as an optional string, so a missing key arrives as null and each branch
     * has to tolerate it. Events, use cases and workers run even for silent pushes; only the final
     * notification is gated. A branch that leaves mText null or empty, such as RECIPIENT_READ,
     * ACTIVITY_FEED or an unmatched type, updates state without showing anything.
     */
    fun handleMessage(data: Map<String, String>) {
        val mid = data["messageId"]
        var topic = data["topic"]
        val pupilId = data["pupilId"]
        val classId = data["classId"]
        val schoolId = data["schoolId"]
        val keyNotificationTypeInHeader = data["notificationType"]
        val param1 = data["param1"]
        val param2 = data["param2"]
        val param3 = data["param3"]
        val forActorType = data["forActorType"]
        // A missing or empty actor type falls back to RoleType.DEFAULT; otherwise the value is
        // lowercased first, so "TEACHER" and "teacher" reach RoleType.get as the same string.
        val role = if (forActorType.isNullOrEmpty()) {
            RoleType.DEFAULT
        } else {
            RoleType.get(forActorType.lowercase())
        }

        // Kotlin's String?.toBoolean is true only for "true" in any letter case; a missing key or
        // any other value means the notification is shown.
        val silent = data["silent"].toBoolean()
        val instantMessageGroupId = data["instantMessageGroupId"]
        var extraInfo: Boolean = false
        var mText: String? = null
        // Default group key; createNotification skips the summary only for this exact value, so
        // branches that overwrite it with the message id get their own group with a summary.
        var group: String? = "group_key_messages"

        val eventBus = SchoolFoxApplication.eventBus
        // Each pair is a unique work name and its request; the name decides deduplication when the
        // list is enqueued after the when block.
        val workerClasses = mutableListOf<Pair<String?, OneTimeWorkRequest?>>()

        // A type that matches no branch, including null, falls to the empty else branch, leaving
        // mText null so nothing is shown.
        val type = NotificationType.getTypeByName(context, keyNotificationTypeInHeader)
        var conversationsParams: ConversationsParams? = null
        // Copy of the message id that the parent-teacher-meeting branch can replace, while mid
        // itself still names the sync work.
        var messageId = mid
        var needOpenFoxServices = false
        var holderNewsParams: HolderNewsParams? = null

        when (type) {
            // Setting holderNewsParams here makes getClassActivityIntent, on the teacher path, use
            // the app name as title. Inside the coroutine the inventory reload is posted only
            // after the unread data update returns.
            NotificationType.SCHOOL_INFO_ITEM_ADDED -> {
                holderNewsParams = HolderNewsParams(schoolId)
                mText = context.getString(R.string.new_message_from_organization)
                scope.launch {
                    updateUnreadDataUseCase(UpdateUnreadDataUseCase.Params())
                    SchoolFoxApplication.eventBus.postSticky(ReloadInventoryEvent())
                }
            }
            // Sets no text, so this push never produces a notification; it only updates the
            // last-seen feed state and then posts the refresh event.
            NotificationType.ACTIVITY_FEED -> {
                scope.launch {
                    updateLastSeenFeedUseCase(UpdateLastSeenFeedUseCase.Params())
                    SchoolFoxApplication.eventBus.postSticky(UpdateActivityFeedsEvent())
                }
            }
            // Message branches share one pattern: a SyncMessageByIdWorker named by the message id,
            // so repeated pushes for the same message while its sync is still queued or running
            // collapse into one under ExistingWorkPolicy.KEEP.
            NotificationType.NEW_MESSAGE -> {
                mText = context.getString(R.string.notification_new_message)
                eventBus.postSticky(ReloadInventoryEvent())
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            NotificationType.SIGNATURE_REMINDER -> {
                mText = context.getString(R.string.notification_reminder)
            }
            NotificationType.ALL_SIGNED -> {
                mText = context.getString(R.string.notification_all_signed)
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            NotificationType.EVENT -> {
                mText = context.getString(R.string.notification_event)
            }
            NotificationType.CHANGED_MESSAGE -> {
                mText = context.getString(R.string.notification_changed_message)
                eventBus.postSticky(ReloadInventoryEvent())
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            NotificationType.ATTENDANCE_CHANGED -> {
                mText = context.getString(R.string.notification_changed_attendance)
                // Grouping by message id puts attendance pushes for one message into their own
                // group, which on Android N and later also gets a summary notification.
                group = mid
                // extraInfo reaches MessageItemParams only on the teacher path; handleOtherRole
                // always passes false.
                extraInfo = true
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            NotificationType.CO_USER_SIGNED -> {
                mText = context.getString(R.string.notification_co_user_signed, param1)
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            // Only syncs the message; without text no notification follows.
            NotificationType.RECIPIENT_READ -> {
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            // Grouped by message id as for attendance changes; the answers reload carries the
            // instant message group id from the payload, which may be null.
            NotificationType.NEW_INSTANT_MESSAGE -> {
                mText = context.getString(R.string.notification_new_instant_message, param1)
                group = mid
                eventBus.postSticky(
                    ReloadMessageAnswersEvent(
                        instantMessageGroupId,
                        true
                    )
                )
                eventBus.postSticky(ReloadInventoryEvent())
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            NotificationType.NEW_SYSTEM_MESSAGE -> {
                mText = context.getString(R.string.notification_new_system_message)
                eventBus.postSticky(SyncSystemMessagesEvent(true))
                // Returning here skips the notification when isForeground reports true; the sync
                // event has already been posted, and this type queues no workers.
                if (SchoolFoxApplication.isForeground()) return
            }
            NotificationType.PARENT_TEACHER_MEETING -> {
                // A meeting push without an action in param3 is dropped before any event, worker
                // or notification.
                if (param3.isNullOrEmpty()) {
                    return
                }
                // A missing pupil id marks the push as addressed to teachers, which selects the
                // teacher wording below.
                val isForTeachers = pupilId.isNullOrEmpty()
                // The payload topic is replaced by the type's own topic for every meeting action.
                topic = type.getTopic(context)
                when (ParentTeacherMeetingAction.value(param3)) {
                    ParentTeacherMeetingAction.CREATED -> {
                        // Without a sender in param1 the created text uses only param2.
                        mText = if (param1.isNullOrEmpty()) {
                            context.getString(
                                R.string.parent_teacher_meeting_notification_created_without_sender,
                                param2
                            )
                        } else {
                            context.getString(
                                if (isForTeachers)
                                    R.string.parent_teacher_meeting_notification_teacher_created
                                else
                                    R.string.parent_teacher_meeting_notification_parent_created,
                                param1,
                                param2
                            )
                        }
                    }
                    ParentTeacherMeetingAction.CHANGED -> {
                        // Parents get no text for a change, so mText stays null and no
                        // notification is built; teachers do get one.
                        if (isForTeachers) {
                            mText = context.getString(
                                R.string.parent_teacher_meeting_notification_teacher_changed,
                                param1,
                                param2
                            )
                        }
                    }
                    ParentTeacherMeetingAction.CANCELLED -> {
                        mText = context.getString(
                            if (isForTeachers)
                                R.string.parent_teacher_meeting_notification_teacher_cancelled
                            else
                                R.string.parent_teacher_meeting_notification_parent_cancelled,
                            param1,
                            param2
                        )
                        // Only cancellations post the interview-changes event.
                        eventBus.postSticky(ParentTeacherInterviewChangesEvent())
                    }
                    // Unknown or unparseable actions end handling without a notification.
                    ParentTeacherMeetingAction.UNKNOWN -> {
                        return
                    }
                    null -> {
                        return
                    }
                }
                // Reached only after a known action; the message params then carry "-1" instead of
                // the pushed message id.
                messageId = "-1"
            }
            // The type's topic string serves as the format pattern for the text, filled with
            // param1. The title still comes from the payload topic, or from the fallback below
            // when that is empty.
            NotificationType.PUSH_PAYMENT_MARKED_PAID,
            NotificationType.PUSH_PAYMENT_MARKED_PART_PAID,
            NotificationType.PUSH_PAYMENT_MARKED_NOT_PAID -> {
                val msg = type.getTopic(context)
                mText = String.format(msg, param1)
                eventBus.postSticky(ReloadInventoryEvent())
                workerClasses.add(
                    Pair(
                        mid,
                        SyncMessageByIdWorker.newWorker(mid, classId, pupilId, role)
                    )
                )
            }
            // Same text formatting as the payment status branches, but with no reload event and no
            // sync worker.
            NotificationType.PUSH_PAYMENT_REMINDER -> {
                val msg = type.getTopic(context)
                mText = String.format(msg, param1)
            }
            // needOpenFoxServices keeps the push data on the teacher path even without a class id,
            // provided param1 is non-empty, because param1 travels on as schoolName.
            NotificationType.PUSH_SERVICES_ACTIVATED -> {
                val msg = type.getTopic(context)
                mText = String.format(msg, param1)
                eventBus.postSticky(ReloadFoxServicesEvent())
                eventBus.postSticky(ReloadInventoryEvent())
                needOpenFoxServices = true
            }
            NotificationType.GENERAL -> {
                mText = context.getString(R.string.notification_new_message)
            }
            // Conversation branches enqueue under the fixed name "SyncUserByIdWorker", so with
            // KEEP only one conversation sync is pending at a time: a second push for another
            // conversation id in param3 is ignored while the first is queued or running.
            NotificationType.PUSH_NEW_CONVERSATION -> {
                workerClasses.add(
                    Pair("SyncUserByIdWorker", SyncConversationsWorker.newWorker(param3))
                )
                eventBus.postSticky(ReloadConversationUnreadEvent())

                val msg = type.getTopic(context)
                mText = String.format(msg, param1, param2)
                // Unlike the other two conversation branches, this one passes false as the third
                // ConversationsParams argument.
                conversationsParams = ConversationsParams(messageId, param3, false)
            }
            NotificationType.PUSH_NEW_CONVERSATION_USERS -> {
                workerClasses.add(
                    Pair("SyncUserByIdWorker", SyncConversationsWorker.newWorker(param3))
                )
                // A null message id is sent to the chat reload event as an empty string.
                eventBus.postSticky(ReloadConversationChatEvent(messageId ?: ""))
                eventBus.postSticky(ReloadConversationParticipantsEvent())

                val msg = type.getTopic(context)
                mText = String.format(msg, param1, param2)
                conversationsParams = ConversationsParams(messageId, param3)
            }
            NotificationType.PUSH_NEW_CONVERSATION_MESSAGE -> {
                workerClasses.add(
                    Pair("SyncUserByIdWorker", SyncConversationsWorker.newWorker(param3))
                )
                eventBus.postSticky(ReloadConversationUnreadEvent())
                eventBus.postSticky(ReloadConversationChatEvent(messageId ?: ""))

                val msg = type.getTopic(context)
                mText = String.format(msg, param1, param2)
                conversationsParams = ConversationsParams(messageId, param3)
            }
            else -> {}
        }
        // A pair with a null name or request is skipped, so a push without messageId queues no
        // message sync. KEEP leaves existing unique work with the same name untouched.
        if (workerClasses.isNotEmpty()) {
            workerClasses.forEach { pair ->
                if (pair.first != null && pair.second != null) {
                    WorkManager.getInstance()
                        .enqueueUniqueWork(
                            pair.first!!,
                            ExistingWorkPolicy.KEEP,
                            pair.second!!
                        )
                }
            }
        }

        if (!silent) {
            // Text is the gate for showing anything: a null or empty mText, whatever the branch,
            // ends handling here.
            if (!mText.isNullOrEmpty()) {
                if (topic.isNullOrEmpty()) {
                    // Safe to assert: mText is non-empty only when type matched a branch. The
                    // params fill the topic's placeholders as they fill the text's.
                    topic = String.format(type!!.getTopic(context), param1, param2)
                }
                // Only an exact TEACHER role takes the teacher path; DEFAULT and every other role
                // go to handleOtherRole. The two handlers take their arguments in different
                // orders, and param1 travels as schoolName in both.
                if (role == RoleType.TEACHER) {
                    handleTeacherRole(
                        pupilId,
                        classId,
                        MessageItemParams(messageId, instantMessageGroupId, extraInfo),
                        conversationsParams,
                        holderNewsParams,
                        topic ?: "",
                        mText,
                        group ?: "",
                        needOpenFoxServices,
                        param1
                    )
                } else {
                    handleOtherRole(
                        pupilId,
                        classId,
                        MessageItemParams(messageId, instantMessageGroupId, false),
                        conversationsParams,
                        holderNewsParams,
                        needOpenFoxServices,
                        param1,
                        topic ?: "",
                        mText,
                        group ?: ""
                    )
                }
            }
        }
    }

    /**
     * Always attaches the push data to the MainActivity intent and keeps the pupil id as child id,
     * unlike the teacher path, which clears it and may drop the data.
     */
    private fun handleOtherRole(
        pupilId: String?,
        classId: String?,
        msgParams: MessageItemParams,
        conversationsParams: ConversationsParams?,
        holderNewsParams: HolderNewsParams?,
        needOpenFoxServices: Boolean,
        schoolName: String?,
        topic: String?,
        mText: String?,
        group: String
    ) {
        val data = PushIntent(
            messageItemParams = msgParams,
            conversationsParams = conversationsParams,
            holderNewsParams = holderNewsParams,
            classId = classId,
            childId = pupilId,
            needOpenFoxServices = needOpenFoxServices,
            schoolName = schoolName ?: ""
        )

        val intent = MainActivity.newIntent(context)
        intent.putExtra(MainActivity.PUSH_DATA, data)

        createNotification(intent, topic, mText, group)
    }

    /**
     * Teacher notifications never carry a child id. When only the pupil id is known, the class id
     * comes from the repository and the notification is posted later from the coroutine; otherwise
     * it is built at once with whatever class id the payload had, possibly null or empty.
     */
    private fun handleTeacherRole(
        pupilId: String?,
        classId: String?,
        msgParams: MessageItemParams,
        conversationsParams: ConversationsParams?,
        holderNewsParams: HolderNewsParams?,
        topic: String?,
        mText: String?,
        group: String,
        needOpenFoxServices: Boolean,
        schoolName: String?
    ) {
        // Without a class id the pupil's class is looked up first
        if (classId.isNullOrEmpty() && !pupilId.isNullOrEmpty()) {
            // handleMessage has already returned when this runs, so the notification appears only
            // after getPupil completes.
            scope.launch {
                val pupil = pupilsRepository.getPupil(pupilId, false)
                val data = PushIntent(
                    messageItemParams = msgParams,
                    conversationsParams = conversationsParams,
                    holderNewsParams = holderNewsParams,
                    classId = pupil.classId,
                    childId = "",
                    needOpenFoxServices = needOpenFoxServices,
                    schoolName = schoolName ?: ""
                )

                getClassActivityIntent(data, topic, mText, group)
            }
        } else {
            val data = PushIntent(
                messageItemParams = msgParams,
                conversationsParams = conversationsParams,
                holderNewsParams = holderNewsParams,
                classId = classId,
                childId = "",
                needOpenFoxServices = needOpenFoxServices,
                schoolName = schoolName ?: ""
            )

            getClassActivityIntent(data, topic, mText, group)
        }
    }

    /**
     * Returns nothing; it chooses the intent and posts the notification itself. News pushes keep
     * their data and take the app name as title. Otherwise the push data is dropped only when
     * there is no class id and the needOpenFoxServices case does not apply, so the notification
     * just opens MainActivity.
     */
    private fun getClassActivityIntent(
        data: PushIntent,
        topic: String?,
        mText: String?,
        group: String
    ) {
        if (data.holderNewsParams != null) {
            val intent = MainActivity.newIntent(context)
            intent.putExtra(MainActivity.PUSH_DATA, data)

            val appName = context.getString(R.string.app_name)
            createNotification(intent, appName, mText, group)
        } else {
            // Example: classId null, schoolName "" and needOpenFoxServices true give true &&
            // !(false && true) = true, so the data is dropped; with a non-empty schoolName the
            // right side becomes false and the data is kept.
            if (data.classId.isNullOrEmpty() && !(data.schoolName.isNotEmpty() && data.needOpenFoxServices)) {
                val intent = MainActivity.newIntent(context)
                createNotification(intent, topic, mText, group)
            } else {
                val intent = MainActivity.newIntent(context)
                intent.putExtra(MainActivity.PUSH_DATA, data)
                createNotification(intent, topic, mText, group)
            }
        }
    }

    private fun createNotification(
        intent: Intent,
        topic: String?,
        mText: String?,
        group: String
    ) {
        // The random number is both the PendingIntent request code and the notification id.
        // Distinct request codes keep PendingIntents with different extras apart, since extras
        // play no part in PendingIntent matching, and distinct ids keep earlier notifications from
        // being replaced; two equal draws would share both.
        val mRandom = SecureRandom()
        val rand = mRandom.nextInt(1000 * 9 - 1) + 1000 // 1000..9998

        // FLAG_IMMUTABLE exists from API 23; FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching PendingIntent.
        val mFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        val pIntent = PendingIntent.getActivity(context, rand, intent, mFlag)

        val notification = buildNotification(
            topic,
            mText,
            pIntent,
            group
        )

        val manager = NotificationManagerCompat.from(context)
        manager.notify(rand, notification)
        // Summaries rely on Android N grouping, and the default message group never gets one. An
        // empty group from a null message id still differs from the default key, so it gets a
        // summary too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && group != "group_key_messages") {
            val summaryNotification =
                buildSummaryNotification(
                    topic,
                    mText,
                    pIntent,
                    group
                )
            // The group's hash gives a stable id, so later pushes in the same group replace its
            // summary instead of stacking; an empty group maps to id 0.
            manager.notify(group.hashCode(), summaryNotification)
        }
    }

    /**
     * Same content as buildNotification plus setGroupSummary, and it reuses the child's
     * PendingIntent, so tapping the summary opens the latest child's destination.
     */
    private fun buildSummaryNotification(
        topic: String?,
        mText: String?,
        pIntent: PendingIntent,
        group: String
    ): Notification {
        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(topic)
            .setStyle(NotificationCompat.BigTextStyle().bigText(mText))
            .setContentText(mText)
            .setContentIntent(pIntent)
            .setAutoCancel(true)
            .setGroup(group)
            .setGroupSummary(true)
            .build()
    }

    /**
     * Builds one child notification in the given channel; BigTextStyle shows the whole text when
     * expanded, setAutoCancel removes it on tap, and setGroup ties it to the summary with the same
     * key.
     */
    private fun buildNotification(
        topic: String?,
        mText: String?,
        pIntent: PendingIntent,
        group: String
    ): Notification {
        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(topic)
            .setStyle(NotificationCompat.BigTextStyle().bigText(mText))
            .setContentText(mText)
            .setContentIntent(pIntent)
            .setAutoCancel(true)
            .setGroup(group)
            .build()
    }
}

/*
 * Binds one message row in the messages list. It attaches swipe edges and click targets that
 * report to the listener, then sets each view's visibility, colour and text from flags on the
 * MessageInfoItem. onBindViewHolder is the entry point and calls private helpers for the type
 * icon, timestamp, attendance eligibility and the sender or recipient label. For messages the user
 * sent, it also fills the signature and attendance counters. The isParent and isOwned flags split
 * most of the decisions between four viewpoints: parent or teacher, sender or receiver.
 */
package com.renvirix.presentation.adapter.messages

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import butterknife.BindView

import com.daimajia.swipe.SwipeLayout
import com.renvirix.R
import com.renvirix.common.extension.color
import com.renvirix.common.extension.drawable
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.setImageResource
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.enums.AbsenceReason
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.helpers.StringsHelper
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.utils.DateTimeUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import java.util.Date

class UsualMessageViewHolder(itemView: View, val listener: MessagesAdapter.OnItemClickListener) :
    BaseMessagesViewHolder(itemView) {

    @BindView(R.id.cl_message_item)
    lateinit var clMessageItem: ConstraintLayout

    @BindView(R.id.tv_message_topic)
    lateinit var tvMessageTopic: AppCompatTextView

    @BindView(R.id.tv_timestamp)
    lateinit var tvTimestamp: AppCompatTextView

    @BindView(R.id.tv_message_text)
    lateinit var tvMessageText: AppCompatTextView

    @BindView(R.id.iv_message_type_icon)
    lateinit var ivMessageTypeIcon: ImageView

    @BindView(R.id.iv_not_read_message)
    lateinit var ivNotReadMessage: ImageView

    @BindView(R.id.tv_user_info_tag)
    lateinit var tvUserInfoTag: AppCompatTextView

    @BindView(R.id.tv_users_info)
    lateinit var tvUsersInfo: AppCompatTextView

    @BindView(R.id.cv_parent_teacher_meeting_usual_message)
    lateinit var cvParentTeacherMeeting: MaterialCardView

    @BindView(R.id.btn_plan_meetings)
    lateinit var btnPlanMeetings: MaterialButton

    @BindView(R.id.tv_answers)
    lateinit var tvAnswers: AppCompatTextView

    @BindView(R.id.iv_answers)
    lateinit var ivAnswers: ImageView

    @BindView(R.id.tv_attendances)
    lateinit var tvAttendances: AppCompatTextView

    @BindView(R.id.iv_attendances)
    lateinit var ivAttendances: ImageView

    @BindView(R.id.tv_signatures)
    lateinit var tvSignatures: AppCompatTextView

    @BindView(R.id.iv_signatures)
    lateinit var ivSignatures: ImageView

    /**
     * The left and right drag edges are attached to this layout in onBindViewHolder, and each
     * action handler closes it afterwards.
     */
    @BindView(R.id.sl_swipe)
    lateinit var slSwipeLayout: SwipeLayout

    @BindView(R.id.fl_left)
    lateinit var flLeftSwipe: FrameLayout

    @BindView(R.id.fl_right)
    lateinit var flRightSwipe: FrameLayout

    @BindView(R.id.rl_todo_message)
    lateinit var rlTodoMessage: RelativeLayout

    @BindView(R.id.rl_done_message)
    lateinit var rlDoneMessage: RelativeLayout

    @BindView(R.id.ll_actions)
    lateinit var llActions: LinearLayout

    @BindView(R.id.rl_attendances_list)
    lateinit var rlAttendancesList: RelativeLayout

    @BindView(R.id.rl_signatures_list)
    lateinit var rlSignaturesList: RelativeLayout

    @BindView(R.id.iv_swipe_indicator_left)
    lateinit var ivSwipeIndicatorLeft: ImageView

    @BindView(R.id.iv_swipe_indicator_right)
    lateinit var ivSwipeIndicatorRight: ImageView

    /**
     * The banner card and its button both call onParentTeacherMeeting. Unlike the row actions,
     * neither closes the swipe layout.
     */
    fun showIfNeedPlanMeetings(item: MessageInfoItem) {
        if (item.needShowMeetingBanner) {
            cvParentTeacherMeeting.visibleOrGone(true)
            btnPlanMeetings.text = item.textForParentTeacherMeeting
            cvParentTeacherMeeting.setOnSingleClickListener {
                listener.onParentTeacherMeeting()
            }
            btnPlanMeetings.setOnSingleClickListener {
                listener.onParentTeacherMeeting()
            }
        } else {
            cvParentTeacherMeeting.visibleOrGone(false)
        }
    }

    override fun onBindViewHolder(item: MessageInfoItem) {
        val isParent = item.isParent
        val messageType = MessageTemplate.getMessageTemplateByName(item.messageType)

        // addDrag runs on every bind and registers the same two frames again for both edges.
        slSwipeLayout.addDrag(SwipeLayout.DragEdge.Left, flLeftSwipe)
        slSwipeLayout.addDrag(SwipeLayout.DragEdge.Right, flRightSwipe)

        showIfNeedPlanMeetings(item)

        // Each row and swipe action hands the bound item to the listener, then closes the swipe so
        // the row slides back after the action.
        clMessageItem.setOnSingleClickListener {
            listener.onMessageClick(item)
            slSwipeLayout.close()
        }

        rlTodoMessage.setOnSingleClickListener {
            listener.onMessageTodo(item)
            slSwipeLayout.close()
        }

        rlDoneMessage.setOnSingleClickListener {
            listener.onMessageDone(item)
            slSwipeLayout.close()
        }

        rlSignaturesList.setOnSingleClickListener {
            listener.onMessageSignaturesClick(item)
            slSwipeLayout.close()
        }

        rlAttendancesList.setOnSingleClickListener {
            listener.onMessageAttendanceClick(item)
            slSwipeLayout.close()
        }

        // The unread dot is hidden only when there are no unread answers and the message is either
        // read or owned. An owned message with unread answers still shows it, and so does an
        // unread received message.
        ivNotReadMessage.isVisible = !(!item.isHasUnreadInstantMessages && (item.isRead || item.isOwned))

        // The icon is hidden for templates without a drawable, including an unknown (null)
        // template. Emergency icons are tinted red and all others use the primary colour.
        val imageResId = getImageResIdByMessageType(messageType, item)
        ivMessageTypeIcon.isVisible = imageResId != null
        if (imageResId != null) {
            ivMessageTypeIcon.setImageResource(
                imageResId,
                color = context.color(
                    if (messageType == MessageTemplate.EMERGENCY) R.color.colorNotificationsRed
                    else R.color.colorPrimary
                )
            )
        }

        // The first formatted value is used only to choose the separator. For a date two weeks
        // old, the patterns combine as "dd.MM.yy" plus ", HH:mm". For a null date, the prefix is
        // empty and the plain "HH:mm" pattern is used.
        val formattedDate = getFormattedDate(item.createdAt)
        val postfix = if (formattedDate.isEmpty()) "HH:mm" else ", HH:mm"
        tvTimestamp.text = getFormattedDate(item.createdAt) + DateTimeUtils.getFormattedDate(item.createdAt, postfix)
        tvMessageText.text = item.content

        val isOwned = item.isOwned

        rlDoneMessage.isVisible = (!item.isDone && !item.isOwned && item.isSigned) || (!item.isDone && item.isOwned)
        rlTodoMessage.isVisible = item.isDone

        // isInvisible keeps the space reserved. The left hint disappears for received unsigned
        // messages, and the right hint appears only on owned messages.
        ivSwipeIndicatorLeft.isInvisible = !item.isOwned && !item.isSigned
        ivSwipeIndicatorRight.isInvisible = !isOwned

        // The actions row is shown only to the sender. The attendance counter is limited to
        // teachers on EVENT and PAYMENT. The attendance list also needs a date and a template that
        // permits attendance.
        llActions.isVisible = isOwned
        tvAttendances.isVisible = isOwned && !isParent && messageType in listOf(MessageTemplate.EVENT, MessageTemplate.PAYMENT)
        rlAttendancesList.isVisible = isOwned && getAttendanceEnabled(item, messageType) && !isParent

        tvUserInfoTag.text = context.getString(if (isOwned) R.string.send_to else R.string.send_from)

        // Received messages show no signature icon. Their text becomes a plain primary-coloured
        // signed or unsigned status, and any compound drawables are cleared.
        if (isOwned) {
            bindSentSignatures(item, isParent, messageType)
        } else {
            ivSignatures.gone()
            tvSignatures.setCompoundDrawables(null, null, null, null)
            tvSignatures.setTextColor(context.color(R.color.colorPrimary))
            tvSignatures.text = context.getString(
                if (item.isSigned) R.string.received_message_signed
                else R.string.received_message_unsigned)
        }

        // The label's tag was set above to "to" or "from" according to ownership.
        tvUsersInfo.text = getUserInfoText(item)

        // Payments are highlighted while unpaid, other messages while they have unread answers
        val colorInstantsMessagesRes = when {
            messageType == MessageTemplate.PAYMENT ->
                if (!item.isPaid) R.color.colorNotificationsRed else R.color.colorBasicDarkBluishGrey
            item.isHasUnreadInstantMessages -> R.color.colorNotificationsRed
            else -> R.color.colorBasicDarkBluishGrey
        }
        ivAnswers.setImageResource(R.drawable.ic_message_square, color = context.color(colorInstantsMessagesRes))
        tvAnswers.setTextColor(context.color(colorInstantsMessagesRes))
        // The count and its icon are hidden when there are no answers. Parents viewing a payment
        // see the icon without a number.
        tvAnswers.isVisible = item.instantMessagesCount > 0
        ivAnswers.isVisible = item.instantMessagesCount > 0
        tvAnswers.text = if (messageType == MessageTemplate.PAYMENT && isParent) "" else item.instantMessagesCount.toString()

        // Absence messages replace the body with a reason title looked up from the content. For
        // them the content is used as a reason key, not as displayed text.
        when (messageType) {
            MessageTemplate.EMERGENCY -> {
                tvMessageTopic.setTextColor(context.color(R.color.colorNotificationsRed))
                tvMessageTopic.text = context.getString(R.string.emergency_message)
            }
            MessageTemplate.ABSENCE -> {
                tvMessageTopic.setTextColor(context.color(R.color.text_black))
                tvMessageTopic.text = context.getString(R.string.absence)
                tvMessageText.text = context.getString(
                    AbsenceReason.get(item.content).titleResId)
            }
            else -> {
                tvMessageTopic.setTextColor(context.color(R.color.text_black))
                tvMessageTopic.text = item.topic
            }
        }
    }

    /**
     * Returns null for any template without an icon. EVENT switches to the camera icon when the
     * event is a video conference.
     */
    private fun getImageResIdByMessageType(type: MessageTemplate?, item: MessageInfoItem) = when(type) {
        MessageTemplate.EVENT -> if (item.isVideoConference) R.drawable.ic_video_camera else R.drawable.ic_calendar_new
        MessageTemplate.EMERGENCY -> R.drawable.ic_alert_triangle
        MessageTemplate.SURVEY -> R.drawable.ic_pie_chart_new
        MessageTemplate.PAYMENT -> R.drawable.ic_payment_card
        else -> null
    }

    /**
     * Falls back to the unknown-author string whenever getRecipientType yields null.
     */
    private fun getUserInfoText(item: MessageInfoItem): String {
        return getRecipientType(
            item.isParent,
            item.organizationEmployeesType,
            item.organizationParticipantsType,
            item
        ) ?: context.getString(R.string.message_author_unknown)
    }

    /**
     * At least one of dueDate, startDate or newTime must be set. A null template counts as
     * allowing attendance, so only a known template can veto it.
     */
    private fun getAttendanceEnabled(message: MessageInfoItem, template: MessageTemplate?): Boolean {
        return (
                message.dueDate != null ||
                        message.startDate != null ||
                        message.newTime != null)
                && (template == null || template.canAttendanceRequired())
    }

    /**
     * Gives a relative label for today or yesterday, a short numeric date otherwise, and an empty
     * string for a null date. The timestamp's separator depends on that empty case.
     */
    private fun getFormattedDate(date: Date?) = when {
        date == null -> ""
        DateTimeUtils.isToday(date) -> context.getString(R.string.today_date)
        DateTimeUtils.isYesterday(date) -> context.getString(R.string.yesterday_date)
        else -> DateTimeUtils.getFormattedDate(date, "dd.MM.yy")
    }

    /**
     * The signed and recipient counts are passed as strings to the resource, for example "3" and
     * "12". The attendance icon shows a check for PAYMENT and a group for other templates. It is
     * visible only to teachers on EVENT or PAYMENT, the same condition that guards the text below.
     */
    private fun bindSentSignatures(message: MessageInfoItem, isParent: Boolean, messageType: MessageTemplate?) {
        tvSignatures.text = context.getString(R.string.sent_message_signed_parents, message.numberSigned.toString(),
            message.recipientsCount.toString())
        ivSignatures.isVisible = true
        tvSignatures.setTextColor(context.color(R.color.colorBasicBlack))
        val drawable = context.drawable(if(messageType == MessageTemplate.PAYMENT) R.drawable.ic_user_check else R.drawable.ic_users_stroke)
        ivAttendances.setImageDrawable(drawable)
        ivAttendances.isVisible = messageType != null && messageType in listOf(MessageTemplate.EVENT, MessageTemplate.PAYMENT) && !isParent
        if (messageType != null && messageType in listOf(MessageTemplate.EVENT, MessageTemplate.PAYMENT) && !isParent) {
            when (messageType) {
                MessageTemplate.PAYMENT -> {
                    // For payments the counter reads paid over recipients, for example 5 of 12
                    // gives "5/12".
                    tvAttendances.text = "${message.numberPayments}/${message.recipientsCount}"
                }
                else -> {
                    // For events the counter is the sum of attending parents and pupils, for
                    // example 4 and 2 give "6".
                    val attendances = message.numberAttendingParents + message.numberAttendingPupils
                    tvAttendances.text = attendances.toString()
                }
            }
        }
    }

    /**
     * recipientsType is matched by its exact strings, and any value other than "Single" or "All"
     * falls into the "several" wording.
     */
    private fun getRecipientType(
        isParent: Boolean,
        employeesType: OrganizationEmployeesType?,
        participantsType: OrganizationParticipantsType?,
        message: MessageInfoItem
    ): String? {
        // From a parent's view, a received message is labelled with its sender, and a sent one
        // with the teacher or teachers it went to.
        return if (isParent) {
            if (!message.isOwned)
                message.senderName
            else when (message.recipientsType) {
                "Single" -> message.recipientName
                "All" -> StringsHelper.getString(context, R.string.all_teachers, employeesType, participantsType)
                else -> StringsHelper.getString(context, R.string.several_teachers, employeesType, participantsType)
            }
        } else {
            // From a teacher's view, a received message names the pupil's parents. A sent single
            // message whose recipient name is empty falls back to the unknown-author string.
            if (!message.isOwned)
                StringsHelper.getString(context, R.string.recipient_parents, employeesType, participantsType, message.pupilName)
            else when (message.recipientsType) {
                "Single" -> if (message.recipientName.isEmpty())
                    context.getString(R.string.message_author_unknown)
                else
                    StringsHelper.getString(context, R.string.recipient_parents, employeesType, participantsType, message.recipientName)
                "All" -> StringsHelper.getString(context, R.string.all_parents, employeesType, participantsType)
                else -> StringsHelper.getString(context, R.string.several_parents, employeesType, participantsType)
            }
        }
    }

}

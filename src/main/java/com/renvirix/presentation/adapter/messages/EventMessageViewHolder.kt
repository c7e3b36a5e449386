/*
 * Binds one event-style message row in a swipeable messages list. It wires the row and its
 * swipe-revealed panels to the adapter's click listener, then shows or hides actions, swipe
 * indicators, the type icon and the date text. Those choices depend on the message template and on
 * the item's owned, done and signed flags. onBindViewHolder drives everything and calls the
 * private helpers for the meeting banner, icon, attendance eligibility and date label. Visibility
 * is set both ways on each bind because holders are reused across rows.
 */
package com.renvirix.presentation.adapter.messages

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import com.daimajia.swipe.SwipeLayout
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.utils.DateTimeUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class EventMessageViewHolder(
    itemView: View,
    val listener: MessagesAdapter.OnItemClickListener
) : BaseMessagesViewHolder(itemView) {

    @BindView(R.id.iv_swipe_indicator_left)
    lateinit var ivSwipeIndicatorLeft: ImageView

    @BindView(R.id.iv_swipe_indicator_right)
    lateinit var ivSwipeIndicatorRight: ImageView

    @BindView(R.id.iv_calendar_image_view)
    lateinit var ivCalendar: ImageView

    @BindView(R.id.iv_message_type_icon)
    lateinit var ivMessageTypeIcon: ImageView

    @BindView(R.id.ll_actions)
    lateinit var llActions: LinearLayout

    @BindView(R.id.rl_attendances_list)
    lateinit var rlAttendancesList: RelativeLayout

    @BindView(R.id.rl_signatures_list)
    lateinit var rlSignaturesList: RelativeLayout

    @BindView(R.id.rl_todo_message)
    lateinit var rlTodoMessage: RelativeLayout

    @BindView(R.id.rl_done_message)
    lateinit var rlDoneMessage: RelativeLayout

    @BindView(R.id.rl_message_item)
    lateinit var rlMessageItem: ConstraintLayout

    @BindView(R.id.sl_swipe)
    lateinit var slSwipeLayout: SwipeLayout

    @BindView(R.id.fl_left)
    lateinit var flLeftSwipe: FrameLayout

    @BindView(R.id.fl_right)
    lateinit var flRightSwipe: FrameLayout

    @BindView(R.id.tv_attendance)
    lateinit var tvAttendance: AppCompatTextView

    @BindView(R.id.tv_message_topic)
    lateinit var tvMessageTopic: AppCompatTextView

    @BindView(R.id.tv_appointment_date)
    lateinit var tvAppointmentDate: AppCompatTextView

    @BindView(R.id.cv_parent_teacher_meeting)
    lateinit var cvParentTeacherMeeting: MaterialCardView

    @BindView(R.id.btn_plan_meetings)
    lateinit var btnPlanMeetings: MaterialButton

    /**
     * Both the card and its button send the same callback. When the banner is not needed, the card
     * is hidden so a reused row never shows a banner from an earlier item.
     */
    private fun showIfNeedPlanMeetings(item: MessageInfoItem) {

        if (item.needShowMeetingBanner) {
            visibleOrGone(cvParentTeacherMeeting, true)
            btnPlanMeetings.setText(item.textForParentTeacherMeeting)

            cvParentTeacherMeeting.setOnSingleClickListener { listener.onParentTeacherMeeting() }
            btnPlanMeetings.setOnSingleClickListener { listener.onParentTeacherMeeting() }
        } else {
            visibleOrGone(cvParentTeacherMeeting, false)
        }
    }

    override fun onBindViewHolder(item: MessageInfoItem) {
        // The template can be null, as the nullable parameters of the helpers below show. A null
        // template fails every equality check against MEETING, so it is handled like a non-meeting
        // row.
        val messageTemplate = MessageTemplate
            .getMessageTemplateByName(item.messageType)
        val isParent = item.isParent

        showIfNeedPlanMeetings(item)

        // Drag edges are registered again on every bind, with the same panels for the left and
        // right edges.
        slSwipeLayout.apply {
            addDrag(SwipeLayout.DragEdge.Left, flLeftSwipe)
            addDrag(SwipeLayout.DragEdge.Right, flRightSwipe)
        }

        // Each handler captures the item bound now and closes the swipe layout after notifying the
        // listener, so a row never stays open once an action is taken.
        rlMessageItem.setOnSingleClickListener {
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
        ivCalendar.setOnSingleClickListener {
            listener.onMessageCalendarClick(item)
            slSwipeLayout.close()
        }

        tvMessageTopic.text = item.topic
        visibleOrGone(tvAttendance, messageTemplate != MessageTemplate.MEETING)
        visibleOrGone(rlDoneMessage, messageTemplate != MessageTemplate.MEETING && !item.isDone)
        visibleOrGone(rlTodoMessage, messageTemplate != MessageTemplate.MEETING && item.isDone)
        visibleOrGone(llActions, messageTemplate != MessageTemplate.MEETING || item.isOwned)
        visibleOrGone(
            ivSwipeIndicatorLeft,
            messageTemplate != MessageTemplate.MEETING && !item.isDone
                    || messageTemplate != MessageTemplate.MEETING
        )
        visibleOrGone(
            ivSwipeIndicatorRight,
            messageTemplate != MessageTemplate.MEETING || item.isOwned
        )

        // A null icon hides the image view and skips setImageResource, which leaves the old
        // drawable in the hidden view.
        val iconResId = getImageResIdByMessageType(messageTemplate, item)
        visibleOrGone(ivMessageTypeIcon, iconResId != null)
        iconResId?.let { ivMessageTypeIcon.setImageResource(iconResId) }
        if (messageTemplate == MessageTemplate.MEETING) {
            // A meeting has no signatures or attendances list; a recycled row may still show them.
            visibleOrGone(rlSignaturesList, false)
            visibleOrGone(rlAttendancesList, false)
            // A same-day meeting repeats only the time for its end, as in "dd.MM.yy, 10:00 -
            // 11:30". A meeting that spans days shows the full date and time on both sides.
            val appointmentDate = if (DateTimeUtils.isSameDay(item.startDate, item.endDate)) {
                String.format(
                    "%s - %s",
                    DateTimeUtils.getFormattedDate(item.startDate, "dd.MM.yy, HH:mm"),
                    DateTimeUtils.getFormattedDate(item.endDate, "HH:mm")
                )
            } else {
                String.format(
                    "%s - %s",
                    DateTimeUtils.getFormattedDate(item.startDate, "dd.MM.yy, HH:mm"),
                    DateTimeUtils.getFormattedDate(item.endDate, "dd.MM.yy, HH:mm")
                )
            }
            // The label resource is a format string that receives the whole range as its argument.
            tvAppointmentDate.text = context.getString(
                MessageTemplate
                    .getAppointmentDateLabelResByName(context, item.messageType),
                appointmentDate
            )
        } else {
            tvAppointmentDate.text = getAppointmentDate(item)
            visibleOrGone(rlAttendancesList, getAttendanceListEnabled(item, messageTemplate, isParent))
            visibleOrGone(llActions, messageTemplate != MessageTemplate.EVENT || item.isOwned)
            // For example, isDone=false, isOwned=false and isSigned=true shows the button, while
            // isSigned=false hides it. Any done item hides it.
            visibleOrGone(
                rlDoneMessage,
                !item.isDone
                        && !item.isOwned && item.isSigned
                        || !item.isDone && item.isOwned
            )
            visibleOrGone(rlSignaturesList, item.isOwned)
            // The left indicator appears when the item is done, owned, or signed.
            visibleOrGone(
                ivSwipeIndicatorLeft,
                item.isDone || !item.isOwned && item.isSigned || item.isOwned
            )
            // The right indicator appears for owned items, or for non-EVENT templates when the
            // attendance list is enabled.
            visibleOrGone(ivSwipeIndicatorRight,
                messageTemplate != MessageTemplate.EVENT
                        && getAttendanceListEnabled(item, messageTemplate, isParent)
                        || item.isOwned)
            // Outside meetings, this text shows the creator's name rather than attendance details.
            tvAttendance.text = context.getString(R.string.created_by, item.senderName)
        }
    }


    /**
     * EVENT picks between two drawables depending on the video-conference flag. Any other
     * template, or null, returns null, which hides the icon.
     */
    private fun getImageResIdByMessageType(type: MessageTemplate?, item: MessageInfoItem): Int? =
        when (type) {
            MessageTemplate.EVENT -> {
                if (item.isVideoConference) R.drawable.ic_video_camera
                else R.drawable.ic_calendar_new
            }
            MessageTemplate.PAYMENT -> R.drawable.ic_payment_card
            MessageTemplate.MEETING -> R.drawable.ic_smile
            MessageTemplate.SURVEY -> R.drawable.ic_pie_chart_new
            else -> null
        }

    /**
     * All four conditions must hold: the viewer is not a parent, the item is owned, at least one
     * of dueDate, startDate or newTime is set, and the template allows attendance. A null template
     * counts as allowing it.
     */
    private fun getAttendanceListEnabled(
        message: MessageInfoItem,
        template: MessageTemplate?,
        isParent: Boolean
    ): Boolean {
        val attendanceAllowed = when (template) {
            null -> true
            else -> template.canAttendanceRequired()
        }
        return !isParent &&
                (message.dueDate != null ||
                        message.startDate != null ||
                        message.newTime != null) &&
                attendanceAllowed &&
                message.isOwned
    }

    /**
     * The date falls back in this order: startDate, then dueDate, then newTime. If startDate is
     * null and dueDate is set, dueDate is formatted. If all three are null, the result is an empty
     * string.
     */
    private fun getAppointmentDate(message: MessageInfoItem): String {
        var date = message.startDate
        if (date == null) {
            date = message.dueDate
        }
        if (date == null) {
            date = message.newTime
        }
        return if (date != null) {
            val formattedDate = DateTimeUtils.getFormattedDate(date, "dd.MM.yy, HH:mm")
            // A label resource of 0 means the type has no date label, so the method returns an
            // empty string instead of calling getString with it.
            when (MessageTemplate.getAppointmentDateLabelResByName(context, message.messageType)) {
                0 -> return ""
            }
            val res = MessageTemplate.getAppointmentDateLabelResByName(context, message.messageType)
            context.getString(res, formattedDate)
        } else {
            ""
        }
    }

}

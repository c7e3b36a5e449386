/*
 * Shows one message, handed in as a parcelable MessageDetailsData extra that also goes to the view
 * model as its parameter. Each emission of the view model's message refills the views and rebuilds
 * the toolbar menu. On first creation a payment message also gets its payment fragment laid over
 * the details, once. That fragment gets this activity as its listener and calls
 * onLayoutChangeRequest to remove itself and hide its container. When the back stack empties, as
 * after closing the note editor, the view model loads again.
 */
package com.renvirix.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.commit
import androidx.fragment.app.Fragment
import com.renvirix.R
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visible
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.Messages
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.databinding.ActivityMessageDetailsBinding
import com.renvirix.presentation.base.activity.BaseNewActivity
import com.renvirix.presentation.model.meeting.VideoConferenceData
import com.renvirix.presentation.model.meeting.VideoConferenceType
import com.renvirix.presentation.model.messages.MessageDetailsData
import com.renvirix.presentation.screen.message.MessageNoteFragment
import com.renvirix.presentation.screen.meeting.videocall.StartVideoMeetingActivity
import com.renvirix.presentation.screen.message.details.MessageDetailsViewModel
import com.renvirix.presentation.screen.message.payment.parent_details.PaymentParentDetailsFragment
import com.renvirix.presentation.screen.message.payment.teacher_details.PaymentDetailsFragment
import com.renvirix.utils.DateTimeUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A message's details: topic, sender, date, text and the attachments' names, and the signature pad
 * while the message asks for a signature not yet given. A payment message opens on its payment
 * screen (the sender's overview, or a parent's payment), whose "Message" tab shows the message.
 */
class MessageDetailsActivity : BaseNewActivity<MessageDetailsViewModel>(), MessageDetailsActivity.MessageDetailsLayoutListener {

    /**
     * parametersOf reads the lazy data on the view model's first use, so the extra is read at that
     * moment.
     */
    override val viewModel: MessageDetailsViewModel by viewModel {
        parametersOf(data)
    }

    /**
     * The !! throws if the intent has no EXTRA_DATA; newIntent below puts it.
     */
    private val data by lazy { intent.getParcelableExtra<MessageDetailsData>(EXTRA_DATA)!! }
    /**
     * Keeps showPayment to one run, so later message emissions, such as after signing or a reload,
     * do not replace the payment fragment again.
     */
    private var paymentShown = false

    override fun onLayoutChangeRequest(fragment: Fragment) {
        // Removed without a back-stack entry; hiding the container leaves the message details in
        // view.
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        findViewById<View>(R.id.fl_payment).gone()
    }

    private lateinit var binding: ActivityMessageDetailsBinding

    override fun getLayoutId() = R.layout.activity_message_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the first child of the content view, which the base class's super.onCreate
        // inflates from getLayoutId, so this line must come after it.
        binding = ActivityMessageDetailsBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        binding.ncToolbar.setNavigationIcon(R.drawable.ic_back)
        binding.ncToolbar.setNavigationOnClickListener { finish() }
        binding.btnSign.setOnSingleClickListener {
            // When getSignature returns null, nothing is sent.
            binding.signaturePad.getSignature()?.let(viewModel::onSignClicked)
        }
        viewModel.message.observe(this) { message ->
            binding.tvTopic.text = message.topic
            // A missing sender name falls back to the unknown-author text.
            binding.tvSender.text = getString(R.string.created_by, message.senderName ?: getString(R.string.message_author_unknown))
            // The pattern gives a two-digit day, month and year, then the 24-hour time.
            binding.tvDate.text = DateTimeUtils.getFormattedDate(message.createdAt, "dd.MM.yy, HH:mm")
            binding.tvContent.text = message.content
            // One attachment name per line; the view is hidden when there are none.
            binding.tvAttachments.text = message.attachments.joinToString("\n") { it.name }
            binding.tvAttachments.visibleOrGone(message.attachments.isNotEmpty())
            // Not required hides both views; required and signed shows the signed label; required
            // and unsigned shows the sign row.
            binding.tvSigned.visibleOrGone(message.isSignatureRequired && message.isSigned)
            binding.llSign.visibleOrGone(message.isSignatureRequired && !message.isSigned)
            findViewById<TextView>(R.id.tv_note).text = message.note
            // Cleared on every emission so the edit entry is not added a second time.
            binding.ncToolbar.menu.clear()
            if (message.isOwned) binding.ncToolbar.menu.add(R.string.edit_note).setOnMenuItemClickListener {
                // The note editor sits on the back stack over the content, so Back closes it and
                // the listener below reloads the message.
                supportFragmentManager.commit { add(android.R.id.content, MessageNoteFragment.newInstance(message.id)).addToBackStack(null) }
                true
            }
            // Shown for a video-conference message unless the caller turned the video button off
            // in the data.
            findViewById<View>(R.id.btn_video).visibleOrGone(message.isVideoConference && !data.deactivateVideoButton)
            // After recreation the fragment manager restores the payment fragment itself, so a
            // saved state skips this.
            if (data.type == MessageTemplate.PAYMENT && !paymentShown && savedInstanceState == null) showPayment(message)
        }
        findViewById<View>(R.id.btn_video).setOnSingleClickListener {
            // Before the first message arrives, a tap is ignored.
            val message = viewModel.message.value ?: return@setOnSingleClickListener
            val conference = VideoConferenceData(message.id, VideoConferenceType.MESSAGE, message.senderName.orEmpty(), data.pupilId)
            startActivity(StartVideoMeetingActivity.newIntent(this, conference))
        }
        // Runs on every back-stack change; only a count of 0, with the note editor closed,
        // triggers a reload.
        supportFragmentManager.addOnBackStackChangedListener { if (supportFragmentManager.backStackEntryCount == 0) viewModel.onLoad(true) }
    }

    private fun showPayment(message: Messages) {
        paymentShown = true
        // An empty pupilId becomes null and opens the sender's overview; a non-empty one such as
        // "p1" opens the parent's payment screen.
        val info = MessagesInfo(message, data.pupilId.takeIf { it.isNotEmpty() })
        val fragment = if (info.pupilId == null) {
            PaymentDetailsFragment.getInstance(info, this)
        } else {
            PaymentParentDetailsFragment.getInstance(info, this)
        }
        // Made visible here and hidden again by onLayoutChangeRequest.
        findViewById<View>(R.id.fl_payment).visible()
        supportFragmentManager.beginTransaction().replace(R.id.fl_payment, fragment).commit()
    }

    /**
     * Told by a payment screen to give the screen back to the message.
     */
    interface MessageDetailsLayoutListener {
        fun onLayoutChangeRequest(fragment: Fragment)
    }

    companion object {
        private const val EXTRA_DATA = "EXTRA_DATA"

        fun newIntent(context: Context, data: MessageDetailsData): Intent =
            Intent(context, MessageDetailsActivity::class.java).putExtra(EXTRA_DATA, data)
    }
}

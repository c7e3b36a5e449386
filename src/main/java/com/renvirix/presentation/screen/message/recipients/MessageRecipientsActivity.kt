/*
 * Shows the recipients of one sent message as lines of text, in one of two modes. newIntent puts
 * the message id and a signatures flag into the intent. The id reaches the view model as a Koin
 * parameter, and the flag chooses the tracking event, the title and which status each line shows.
 * The view model loads the list once and either emits it or shows an error dialog.
 */
package com.renvirix.presentation.screen.message.recipients

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.renvirix.R
import com.renvirix.data.entities.SentMessageRecipient
import com.renvirix.databinding.FragmentClassInfoBinding
import com.renvirix.domain.messages.GetSentMessageRecipientsUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.activity.BaseNewActivity
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.tracking.TrackingEvent
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The recipients of a sent message, each with whether it signed, or with who of it attends.
 */
class MessageRecipientsActivity : BaseNewActivity<MessageRecipientsViewModel>() {

    override val viewModel: MessageRecipientsViewModel by viewModel { parametersOf(intent.getStringExtra(EXTRA_MESSAGE_ID)) }

    override fun getLayoutId() = R.layout.fragment_class_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as true, which is signatures mode.
        val signatures = intent.getBooleanExtra(EXTRA_SIGNATURES, true)
        trackingClient.trackEvent(if (signatures) TrackingEvent.Screen.Signature else TrackingEvent.Screen.Attendance)
        // Binds the layout already set as the content, rather than inflating a new one.
        val binding = FragmentClassInfoBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        binding.tvTitle.setText(if (signatures) R.string.signatures else R.string.attendances)
        // Each recipient becomes a "name: status" line, all joined by line breaks.
        viewModel.recipients.observe(this) { recipients ->
            binding.tvNames.text = recipients.joinToString("\n") { "${it.name}: ${if (signatures) signed(it) else attending(it)}" }
        }
    }

    private fun signed(recipient: SentMessageRecipient) =
        getString(if (recipient.isSigned) R.string.received_message_signed else R.string.received_message_unsigned)

    /**
     * Parent only gives the parent text, both give "parent, pupil" joined by a comma, and neither
     * gives the not-attending text.
     */
    private fun attending(recipient: SentMessageRecipient) = listOfNotNull(
        getString(R.string.attending_parent).takeIf { recipient.isParentAttending },
        getString(R.string.attending_pupil).takeIf { recipient.isPupilAttending }
    ).joinToString(", ").ifEmpty { getString(R.string.not_attending) }

    companion object {
        private const val EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID"
        private const val EXTRA_SIGNATURES = "EXTRA_SIGNATURES"

        fun newIntent(context: Context, messageId: String, signatures: Boolean): Intent =
            Intent(context, MessageRecipientsActivity::class.java).putExtra(EXTRA_MESSAGE_ID, messageId).putExtra(EXTRA_SIGNATURES, signatures)
    }
}

class MessageRecipientsViewModel(
    messageId: String,
    getSentMessageRecipientsUseCase: GetSentMessageRecipientsUseCase
) : BaseViewModel() {

    /**
     * The liveData block runs when the first observer becomes active. On failure it emits nothing,
     * so the list stays empty while the error shows.
     */
    val recipients: LiveData<List<SentMessageRecipient>> = liveData {
        val recipients = getSentMessageRecipientsUseCase(GetSentMessageRecipientsUseCase.Params(messageId)).getValueOrNull()
        if (recipients != null) emit(recipients) else showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
    }
}

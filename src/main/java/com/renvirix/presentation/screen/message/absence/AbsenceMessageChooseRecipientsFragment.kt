/*
 * Shows the recipient step of an absence message, built from a message id and send info passed in
 * the arguments and handed to its view model. It hides the container and select-all control and
 * shows a hint naming the employees type. Sending starts from the toolbar menu, with a warning
 * first when some recipients are quiet. When the view model closes the screen, whether the message
 * was sent decides the activity result, the tracking, the reload event and the return to the main
 * screen.
 */
package com.renvirix.presentation.screen.message.absence

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.core.os.bundleOf
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.visible
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.events.ReloadMessageEvent
import com.renvirix.data.helpers.StringsHelper
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.message.EditMessageChooseRecipientsFragment
import com.renvirix.tracking.TrackingEvent
import com.renvirix.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AbsenceMessageChooseRecipientsFragment : EditMessageChooseRecipientsFragment() {

    companion object {
        const val TAG = "AbsenceMessageChooseRecipientsFragment"
        private const val MESSAGE_ID_ARG = "messageId"
        private const val MESSAGE_INFO_ARG = "messageInfo"

        /**
         * The id may be null, and the info is stored as a parcelable in the argument bundle.
         */
        fun newInstance(messageId: String?, messageInfo: SendMessageInfo) =
                AbsenceMessageChooseRecipientsFragment().apply {
                    arguments = bundleOf(
                            MESSAGE_ID_ARG to messageId,
                            MESSAGE_INFO_ARG to messageInfo
                    )
                }
    }

    /**
     * Koin creates the view model lazily with the id and then the info read back from the
     * arguments; each is null if the arguments are missing.
     */
    override val viewModel by viewModel<AbsenceMessageChooseRecipientsViewModel> {
        parametersOf(arguments?.getString(MESSAGE_ID_ARG), arguments?.getParcelable<SendMessageInfo>(MESSAGE_INFO_ARG)) }

    override fun initToolbar() {
        super.initToolbar()
        // Any menu item triggers sending, and returning true marks the click as handled.
        viewBinding.toolbar.setOnMenuItemClickListener {
            // When some recipients are quiet, sending waits for the user to accept the
            // muted-notifications dialog, and cancelling sends nothing.
            if (viewModel.hasQuietRecipients()) {
                showQuietInfoDialog { viewModel.onSendMessageClicked() }
            } else {
                viewModel.onSendMessageClicked()
            }
            true
        }
    }

    override fun initViews() {
        super.initViews()
        with(viewBinding) {
            flContainer.gone()
            tvSelectAll.gone()
            tvHint.visible()
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.employeesType.observe(viewLifecycleOwner, {
            // Null types are skipped; otherwise the type fills the hint built from the
            // informed_about_absence string.
            it?.let { viewBinding.tvHint.text = StringsHelper.getString(requireContext(), R.string.informed_about_absence, it, null, null) }
        })
        // True means the message was sent, so the result is OK and the main screen below shows
        // again; false cancels. Either way the screen closes.
        viewModel.closeFragment.observe(viewLifecycleOwner, {
            requireActivity().setResult(if (it) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            if (it) {
                trackingClient.trackEvent(TrackingEvent.Action.SendMessage)
                Toast.makeText(requireContext(), R.string.msg_sent_successfully, Toast.LENGTH_SHORT).show()
                // A missing id falls back to an empty string so the reload event can still be
                // posted.
                val messageId = arguments?.getString(MESSAGE_ID_ARG) ?: ""
                // The event is posted sticky, so a subscriber that registers later still receives
                // it.
                SchoolFoxApplication.getEventBus().postSticky(ReloadMessageEvent(messageId))
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing main screen and
                // reuses that instance rather than creating a new one.
                startActivity(MainActivity.newIntent(requireActivity()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
            // The activity finishes in both cases, after its result has been set.
            requireActivity().finish()
        })
    }

    /**
     * The callback runs only on OK; cancel closes the dialog without doing anything.
     */
    private fun showQuietInfoDialog(callback: () -> Unit) {
        DialogUtils.createAndShowDialog(
                requireActivity(),
                R.layout.dialog_alert_muted_push_notifications,
                R.string.ok,
                R.string.cancel,
                object : DialogUtils.YesNoListener {
                    override fun onYes() {
                        callback()
                    }

                    override fun onNo() {}
                }
        )
    }
}

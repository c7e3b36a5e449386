/*
 * Lists the class's recipients as check boxes and sends the message from the toolbar menu. The
 * view model holds the recipient list and the selected ids. The fragment rebuilds the boxes
 * whenever the list changes and re-syncs their checks whenever the selection changes. After a
 * successful send it reports RESULT_OK, tracks the event, asks message screens to reload and
 * finishes the activity.
 */
package com.renvirix.presentation.screen.message

import android.app.Activity
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.events.ReloadMessageEvent
import com.renvirix.databinding.FragmentChooseRecipientsBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.tracking.TrackingEvent
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The last step of a new message: whom of the class it goes to, then sending it.
 */
open class EditMessageChooseRecipientsFragment :
    BaseViewBindingFragment<EditMessageChooseRecipientsViewModel, FragmentChooseRecipientsBinding>(R.layout.fragment_choose_recipients) {

    override val viewBinding: FragmentChooseRecipientsBinding by viewBinding(CreateMethod.BIND)

    override val viewModel: EditMessageChooseRecipientsViewModel by viewModel {
        // Either argument may be absent, and the view model then gets null for it.
        parametersOf(arguments?.getString(MESSAGE_ID_ARG), arguments?.getParcelable<SendMessageInfo>(MESSAGE_INFO_ARG))
    }

    override fun init() {
        super.init()
        initToolbar()
        initViews()
        initViewModel()
    }

    open fun initToolbar() = with(viewBinding.toolbar) {
        inflateMenu(R.menu.menu_send)
        setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        // Any item of the menu starts sending.
        setOnMenuItemClickListener {
            viewModel.onSendMessageClicked()
            true
        }
    }

    open fun initViews() {
        viewBinding.tvSelectAll.setOnSingleClickListener { viewModel.onSelectAllClicked() }
    }

    open fun initViewModel() {
        viewModel.recipients.observe(viewLifecycleOwner) { recipients ->
            viewBinding.llRecipients.removeAllViews()
            // Each box carries the recipient id in its tag so the selection observer can find it,
            // and it reports its new checked state on click.
            recipients.forEach { recipient ->
                viewBinding.llRecipients.addView(CheckBox(requireContext()).apply {
                    text = recipient.name
                    tag = recipient.id
                    setOnClickListener { viewModel.onRecipientChecked(recipient.id, isChecked) }
                })
            }
        }
        viewModel.selected.observe(viewLifecycleOwner) { selected ->
            (0 until viewBinding.llRecipients.childCount).map { viewBinding.llRecipients.getChildAt(it) as CheckBox }
                .forEach { it.isChecked = it.tag in selected }
        }
        viewModel.messageSent.observe(viewLifecycleOwner) {
            requireActivity().setResult(Activity.RESULT_OK)
            trackingClient.trackEvent(TrackingEvent.Action.SendMessage)
            Toast.makeText(requireContext(), R.string.msg_sent_successfully, Toast.LENGTH_SHORT).show()
            // The sticky event still reaches message screens that subscribe after this activity
            // has finished.
            SchoolFoxApplication.getEventBus().postSticky(ReloadMessageEvent(viewModel.messageId ?: ""))
            requireActivity().finish()
        }
    }

    companion object {
        private const val MESSAGE_ID_ARG = "messageId"
        private const val MESSAGE_INFO_ARG = "messageInfo"

        fun newInstance(messageId: String?, messageInfo: SendMessageInfo) = EditMessageChooseRecipientsFragment().apply {
            arguments = bundleOf(MESSAGE_ID_ARG to messageId, MESSAGE_INFO_ARG to messageInfo)
        }
    }
}

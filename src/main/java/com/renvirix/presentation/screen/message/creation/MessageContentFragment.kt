/*
 * Shows the content step for every template except a survey, reusing the base content screen with
 * the view model the creation fragment holds. For a payment request it adds an amount field that
 * writes into the wizard's view model. The Next item is enabled only while the message is valid
 * and, for a payment, the amount is above zero. Next asks the wizard for the following step, and
 * navigating back closes the whole creation activity.
 */
package com.renvirix.presentation.screen.message.creation

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.renvirix.R
import com.renvirix.common.extension.visible
import com.renvirix.data.helpers.DecimalDigitsInputFilter
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.presentation.screen.message.BaseMessageContentFragment
import com.renvirix.presentation.screen.message.BaseMessageNormalViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The content step of a usual, template, event or absence message.
 */
class MessageContentFragment : BaseMessageContentFragment<BaseMessageNormalViewModel>() {

    /**
     * Taken from the parent fragment's store, so it is the same instance that the parent reads
     * when it builds the recipients payload.
     */
    override val viewModel: BaseMessageNormalViewModel by lazy { requireParentFragment().getViewModel<BaseMessageNormalViewModel>() }

    /** A payment request also asks for the amount each pupil pays; Next waits for one above 0. */
    override fun initViews() {
        super.initViews()
        if (parentViewModel.template == MessageTemplate.PAYMENT) requireView().findViewById<EditText>(R.id.et_amount).apply {
            visible()
            // Restricts the digits the amount field accepts.
            filters = arrayOf(DecimalDigitsInputFilter(6, 2))
            doAfterTextChanged {
                // A decimal comma is accepted: "12,50" becomes 12.5. Text that does not parse,
                // such as "" or ".", stores null, which keeps Next disabled.
                parentViewModel.amount = it.toString().replace(',', '.').toFloatOrNull()
                updateNext()
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // Re-checks Next whenever the content's validity changes. The amount listener covers the
        // other input.
        viewModel.isMessageValid().observe(viewLifecycleOwner) { updateNext() }
    }

    /**
     * Takes both inputs into account. For example, a valid payment with amount "0" gives 0f, which
     * is not above 0, so Next stays disabled. A missing menu item is skipped.
     */
    private fun updateNext() {
        viewBinding.toolbar.menu.findItem(R.id.action_next)?.isEnabled = viewModel.isMessageValid().value == true &&
            (parentViewModel.template != MessageTemplate.PAYMENT || (parentViewModel.amount ?: 0f) > 0f)
    }

    override fun initToolbar() {
        super.initToolbar()
        with(viewBinding.toolbar) {
            setTitle(
                when (parentViewModel.template) {
                    // Read once when the toolbar is set up. A video lesson is known at this point
                    // because the flag comes from the creation arguments.
                    MessageTemplate.EVENT -> if (parentViewModel.isVideoLesson.value == true) R.string.new_video_lesson else R.string.new_event
                    MessageTemplate.ABSENCE -> R.string.absence_notice
                    MessageTemplate.HOMEWORK -> R.string.homework_message
                    MessageTemplate.PAYMENT -> R.string.payment_request
                    else -> R.string.new_message
                }
            )
            // Content is the first step, so leaving it ends the whole creation.
            setNavigationOnClickListener { requireActivity().finish() }
            setOnMenuItemClickListener {
                // The view model picks participation or recipients as the next step. Every menu
                // click is reported as handled.
                if (it.itemId == R.id.action_next) parentViewModel.onContentDone()
                true
            }
        }
    }
}

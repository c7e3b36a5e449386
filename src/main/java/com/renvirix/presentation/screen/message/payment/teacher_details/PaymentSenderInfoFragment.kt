/*
 * Shows one payment participant's status, amounts, date, payment method, reference and bank
 * details for a payment request, and lets the user change that participant's payment through an
 * options bottom sheet. The arguments carry a message-info parcelable, which seeds the Koin view
 * model, and a PaymentMember, whose request id and external key are used to load the participant.
 * Each flow the view model emits either fills views or triggers a reload, a confirmation dialog or
 * navigation back. Leaving by toolbar close, system back or a view-model signal posts a result
 * under CHANGE_PAYMENT_INFO_KEY. A result under CHANGE_PAYMENT_AMOUNT_KEY makes the screen reload
 * the participant.
 */
package com.renvirix.presentation.screen.message.payment.teacher_details

import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.addSpaceEveryNthCharacter
import com.renvirix.common.extension.toDDMMYY
import com.renvirix.common.extension.toDoubleFormatString
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.databinding.FragmentPaymentSenderInfoBinding
import com.renvirix.domain.model.PaymentWay
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.messages.payment.PaymentMember
import com.renvirix.presentation.model.messages.payment.PaymentMemberStatus
import com.renvirix.presentation.screen.message.payment.bottom_sheet.ActionPaymentParticipantBaseBottomSheet
import com.renvirix.presentation.screen.message.payment.bottom_sheet.PaymentSenderType
import com.renvirix.utils.DialogsUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PaymentSenderInfoFragment :
    BaseViewBindingFragment<MessagePaymentDetailsViewModel, FragmentPaymentSenderInfoBinding>(R.layout.fragment_payment_sender_info) {

    /**
     * The view model receives whatever newInstance stored under MESSAGE_INFO, which may be null
     * because newInstance accepts a nullable MessagesInfo.
     */
    override val viewModel: MessagePaymentDetailsViewModel by viewModel {
        parametersOf(arguments?.getParcelable<Parcelable>(MESSAGE_INFO))
    }

    override val viewBinding: FragmentPaymentSenderInfoBinding by viewBinding(
        FragmentPaymentSenderInfoBinding::class.java,
        CreateMethod.BIND
    )

    /**
     * Read once, on first access. If the argument is missing, init skips the toolbar title and the
     * first load.
     */
    val memberInfo by lazy {
        arguments?.getParcelable<PaymentMember>(PAYMENT_MEMBER)
    }

    override fun init() {
        super.init()
        // The argument member only supplies the title and the ids for the first fetch. Status,
        // amounts and the menu action all come from the member emitted later by paymentMember.
        memberInfo?.let { member ->
            initToolbar(member)
            viewModel.getPaymentMember(member.paymentRequestId, member.externalKey)
        }
        initViewModel()
        initOnBackPressed()
        // Any result under this key triggers a refetch so the amounts shown are current. The
        // bundle contents are ignored.
        setFragmentResultListener(CHANGE_PAYMENT_AMOUNT_KEY) { _, _ ->
            memberInfo?.let { viewModel.getPaymentMember(it.paymentRequestId, it.externalKey) }
        }
    }

    private fun initToolbar(member: PaymentMember) {
        with(viewBinding) {
            toolbar.ncToolbar.title = "${member.firstName} ${member.lastName}"
            toolbar.ncToolbar.setNavigationIcon(R.drawable.ic_close_new)
            toolbar.ncToolbar.setNavigationOnClickListener {
                // Close pops first and then posts the result. The back-press path does the same
                // two steps in the opposite order.
                parentFragmentManager.popBackStack()
                setResult()
            }
            // The menu is inflated here, but its click listener is attached only when the first
            // paymentMember emission arrives. Until then, tapping a menu item has no effect.
            toolbar.ncToolbar.inflateMenu(R.menu.menu_options)
        }
    }

    private fun changeToolbarOptions(member: PaymentMember) {
        with(viewBinding) {
            // This runs on every emission, so the listener is replaced and captures the latest
            // member. PAID maps to PAID_SENDER, and both PARTIALLY_PAID and OPEN map to
            // PARTIALLY_PAID_SENDER.
            toolbar.ncToolbar.setOnMenuItemClickListener { menuItem ->
                return@setOnMenuItemClickListener if (menuItem.itemId == R.id.action_more) {
                    val type = when (member.status) {
                        PaymentMemberStatus.PAID -> {
                            PaymentSenderType.PAID_SENDER
                        }

                        else -> {
                            PaymentSenderType.PARTIALLY_PAID_SENDER
                        }
                    }
                    openBottomSheetOptions(
                        member,
                        type
                    )
                    // Returning true consumes the click. Other items return false and are left to
                    // default handling.
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun initViewModel() {
        with(viewBinding) {
            viewModel.showProgress.observe(viewLifecycleOwner) { isLoading ->
                progressBar.visibleOrGone(isLoading)
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.paymentReferenceVisibility) { isVisible ->
                clField6.visibleOrGone(isVisible)
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.paymentDetails) { details ->
                tvTitle.text = details.reason
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.paymentMember) { member ->
                changeToolbarOptions(member)
                // Each status is drawn as a coloured bullet followed by a black label. The HTML is
                // parsed by Html.fromHtml into a styled TextView text.
                when (member.status) {
                    PaymentMemberStatus.PAID -> {
                        val statusText =
                            "<font color=#12E472>\u25CF</font> <font color=#000000>${getString(R.string.paid)}</font>"
                        tvStatus.text = Html.fromHtml(statusText)
                    }

                    PaymentMemberStatus.PARTIALLY_PAID -> {
                        val statusText =
                            "<font color=#FF7E00>\u25CF</font> <font color=#000000>${getString(R.string.partially_paid)}</font>"
                        tvStatus.text = Html.fromHtml(statusText)
                    }

                    PaymentMemberStatus.OPEN -> {
                        val statusText =
                            "<font color=#E4122B>\u25CF</font> <font color=#000000>${getString(R.string.open)}</font>"
                        tvStatus.text = Html.fromHtml(statusText)
                    }
                }

                // Remaining amount, for example due 100 and paid 40 gives 60 and the row is shown.
                // When paid equals or exceeds due, the row is hidden, although its text is still
                // set.
                val dueAmount = member.dueAmount - member.paidAmount
                clField1.visibleOrGone(dueAmount > 0)
                tvAmountToBePaid.text = "${member.currency} ${dueAmount.toDoubleFormatString()}"
                tvAmount.text =
                    "${member.currency} ${member.paidAmount.toDoubleFormatString()} / ${member.currency} ${member.dueAmount.toDoubleFormatString()}"
                tvDate.text = member.updatedAt.toDDMMYY()
                tvPaymentMethod.text =
                    if (member.paymentMethod == PaymentWay.CASH.value) getString(R.string.manual_entry) else getString(
                        R.string.bank_transfer
                    )
                tvMarkedBy.text = member.markedBy
                tvPaymentReference.text = member.referenceNumber
                // The IBAN and BIC rows are hidden when their values are null or empty. The IBAN
                // is displayed in space-separated groups of four characters.
                clField7.visibleOrGone(!member.iban.isNullOrEmpty())
                tvIban.text = member.iban?.addSpaceEveryNthCharacter(4)
                clField8.visibleOrGone(!member.bic.isNullOrEmpty())
                tvBic.text = member.bic
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.showChangePaymentStatusBanner) {
                // The emitted value is unused; a banner event only reloads the participant using
                // the argument member's ids.
                viewModel.getPaymentMember(memberInfo!!.paymentRequestId, memberInfo!!.externalKey)
            }
            // Uses an empty title, and changePaymentStatus runs only from the positive-button
            // callback.
            FlowObserverImpl(viewLifecycleOwner, viewModel.changePaymentStatusDialog) { member ->
                DialogsUtils.showYesNoDialog(
                    requireContext(),
                    "",
                    message = String.format(
                        requireContext().getString(R.string.change_payment_status_dialog),
                        "${member.firstName} ${member.lastName}"
                    ),
                    positiveButton = R.string.change_status
                ) {
                    viewModel.changePaymentStatus(member)
                }
            }
            // The view model can close the screen itself, with the same pop-and-notify effect as
            // the toolbar close.
            FlowObserverImpl(viewLifecycleOwner, viewModel.returnFromInfoToDetailsFragment) {
                parentFragmentManager.popBackStack()
                setResult()
            }
        }
    }

    private fun openBottomSheetOptions(
        pupil: PaymentMember,
        paymentSenderType: PaymentSenderType
    ) {
        // The options are computed from the member captured when the menu was tapped. Both partial
        // edit and mark-as-paid pass the remaining amount, dueAmount minus paidAmount.
        val bottomSheet = ActionPaymentParticipantBaseBottomSheet.newInstance(
            senderName = "${pupil.firstName} ${pupil.lastName}",
            senderType = paymentSenderType.value,
            fromSenderInfoScreen = true,
            onShowDetails = {

            },
            onEditPartial = {
                openAddPartialAmountScreen(
                    pupil.externalKey,
                    pupil.dueAmount - pupil.paidAmount
                )
            },
            onMarkAsPaid = {
                viewModel.markAsPaid(
                    pupil.externalKey,
                    pupil.dueAmount - pupil.paidAmount
                )
            },
            onMarkAsUnpaid = {
                viewModel.markAsUnpaid(pupil)
            },
        )
        bottomSheet.show(parentFragmentManager, "ActionPaymentParticipantBaseBottomSheet")
    }

    private fun openAddPartialAmountScreen(pupilId: String, dueAmount: Float) {
        val transaction = parentFragmentManager.beginTransaction()
        // Uses add rather than replace, so this fragment stays beneath the new screen. The
        // back-stack entry lets back return here.
        transaction.add(
            R.id.fragmentContainer,
            PaymentPartialValueFragment.newInstance(pupilId, dueAmount),
            "PaymentPartialValueFragment"
        )
        transaction.addToBackStack("PaymentPartialValueFragment")
        transaction.commit()
    }

    private fun initOnBackPressed() {
        // Back press both notifies the previous screen and pops this fragment, while it shows.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner) {
            // Posting before popping keeps the result call made while this fragment is still
            // attached.
            setResult()
            parentFragmentManager.popBackStack()
        }
    }

    private fun setResult() {
        // The value is always true, so listeners can only rely on the key being delivered.
        setFragmentResult(
            CHANGE_PAYMENT_INFO_KEY,
            bundleOf(CHANGE_PAYMENT_INFO_KEY to true)
        )
    }

    companion object {
        const val TAG = "PaymentSenderInfoFragment"
        private const val MESSAGE_INFO = "MESSAGE_INFO"
        private const val PAYMENT_MEMBER = "PAYMENT_MEMBER"
        private const val CHANGE_PAYMENT_INFO_KEY = "CHANGE_PAYMENT_INFO_KEY"
        /**
         * Key this fragment listens on in init to reload amounts.
         */
        private const val CHANGE_PAYMENT_AMOUNT_KEY = "CHANGE_PAYMENT_AMOUNT_KEY"

        /**
         * The member is required and supplies the title and load ids, while the message info is
         * optional and only passed to the view model.
         */
        fun newInstance(messagesInfo: MessagesInfo?, pupil: PaymentMember) =
            PaymentSenderInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(MESSAGE_INFO, messagesInfo)
                    putParcelable(PAYMENT_MEMBER, pupil)
                }
            }
    }
}

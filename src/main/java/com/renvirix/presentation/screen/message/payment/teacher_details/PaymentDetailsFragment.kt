/*
 * Shows one payment attached to a message: its reason, the amount received against the total, and
 * its members split into open, partially paid and paid lists, with toolbar actions to close,
 * reopen or send a reminder. init wires views, toolbar, tabs, view model observers, adapters and
 * back handling, and onViewCreated asks the view model for data. The view model pushes state and
 * one-shot events through LiveData and flows; the fragment renders them and sends each confirmed
 * dialog back as a view model call. Member rows open a bottom sheet whose callbacks either call
 * the view model or push a child screen into fragmentContainer. The host activity's own toolbar
 * stays hidden while this fragment exists.
 */
package com.renvirix.presentation.screen.message.payment.teacher_details

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.drawable
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.toDoubleFormatString
import com.renvirix.common.extension.visible
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.databinding.FragmentPaymentDetailsBinding
import com.renvirix.presentation.adapter.messages.PaymentMembersAdapter
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.messages.payment.PaymentMember
import com.renvirix.presentation.screen.message.payment.bottom_sheet.ActionPaymentParticipantBaseBottomSheet
import com.renvirix.presentation.screen.message.payment.bottom_sheet.PaymentSenderType
import com.renvirix.ui.activities.MessageDetailsActivity
import com.renvirix.ui.dividers.SimpleDividerItemDecoration
import com.renvirix.utils.DialogsUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PaymentDetailsFragment :
    BaseViewBindingFragment<MessagePaymentDetailsViewModel, FragmentPaymentDetailsBinding>(
        R.layout.fragment_payment_details
    ) {

    /**
     * Koin builds the view model with the MessagesInfo from the arguments as its parameter.
     * Instances made by getInstance always carry it; without arguments the parameter is null.
     */
    override val viewModel: MessagePaymentDetailsViewModel by viewModel {
        parametersOf(arguments?.getParcelable<MessagesInfo>(MESSAGE_INFO))
    }

    override val viewBinding: FragmentPaymentDetailsBinding by viewBinding(CreateMethod.BIND)

    /**
     * Resolved on first use, which is the gone() call in init, by looking up the host activity's
     * toolbar by id. The cast throws if that view is not a MaterialToolbar. onDestroy shows it
     * again.
     */
    private val activityToolbar: MaterialToolbar by lazy {
        requireActivity().findViewById<View>(R.id.nc_toolbar) as MaterialToolbar
    }

    /**
     * Assigned either by getInstance before attach or in onAttach from the host context. It is
     * read only when a tab is selected.
     */
    private lateinit var tabListener: MessageDetailsActivity.MessageDetailsLayoutListener
    /**
     * The three adapters are assigned in initAdapters and read by the paymentMembers observer, so
     * they must exist before that observer first delivers a list.
     */
    lateinit var openMembersAdapter: PaymentMembersAdapter
    lateinit var partiallyMembersAdapter: PaymentMembersAdapter
    lateinit var paidMembersAdapter: PaymentMembersAdapter

    /**
     * Order matters: the toolbar menu must be inflated in initToolbar and the second tab created
     * in initTab before the observers in initViewModel look up menu items and tab index 1.
     */
    override fun init() {
        super.init()
        activityToolbar.gone()
        initViews()
        initToolbar()
        initTab()
        initViewModel()
        initAdapters()
        initOnBackPressed()
        // Any result posted under CHANGE_PAYMENT_INFO_KEY by the member screens, which are this
        // fragment's children, triggers a full reload of the payment data.
        childFragmentManager.setFragmentResultListener(CHANGE_PAYMENT_INFO_KEY, viewLifecycleOwner) { _, _ ->
            viewModel.onLoad(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment the system recreates was not built through getInstance: the host activity
        // is its listener.
        if (!::tabListener.isInitialized) tabListener = context as MessageDetailsActivity.MessageDetailsLayoutListener
    }

    /**
     * Runs each time a view is created, so a rebuilt view also requests a fresh load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.onLoad(true)
    }

    private fun initViews() {
        // Clicking the closed-payment notice asks to reopen, the same request as the
        // action_activate_replies menu item. Its visibility follows closePaymentInfoEnabled and
        // whether it is clickable follows isMessageCreator.
        viewBinding.tvClosedPayment.setOnSingleClickListener {
            viewModel.onClosePaymentClicked(isCurrentlyOpen = false)
        }
    }

    private fun initToolbar() {
        with(viewBinding.toolbar) {
            ncToolbar.apply {
                setNavigationIcon(R.drawable.ic_left)
                // The title is the message topic, or empty when the arguments, message or topic
                // are missing.
                val messagesInfo: MessagesInfo? = arguments?.getParcelable(MESSAGE_INFO)
                title = messagesInfo?.message?.topic
                setNavigationOnClickListener { requireActivity().finish() }
                inflateMenu(R.menu.menu_reminder_replies)
                // The flag passed is the current state, not the target: activate sends
                // isCurrentlyOpen = false (reopen) and deactivate sends true (close). Handled
                // items return true to consume the click; any other id returns false.
                setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.action_activate_replies -> {
                            viewModel.onClosePaymentClicked(isCurrentlyOpen = false)
                            true
                        }

                        R.id.action_deactivate_replies -> {
                            viewModel.onClosePaymentClicked(isCurrentlyOpen = true)
                            true
                        }

                        R.id.action_remind -> {
                            viewModel.onReminderClicked()
                            true
                        }

                        else -> false
                    }
                }
            }
        }
    }

    private fun initAdapters() {
        initOpenMembersAdapter()
        initPartialMembersAdapter()
        initPaidMembersAdapter()
    }

    private fun initOpenMembersAdapter() {
        openMembersAdapter = PaymentMembersAdapter(
            showOptionsClickListener = {
                openBottomSheetOptions(it, PaymentSenderType.OPEN_SENDER)
            },
            // Open members have no details screen
            itemClickListener = {}
        )
        // Each list gets its own layout manager and divider decoration. divider!! throws if the
        // drawable cannot be resolved.
        viewBinding.rvOpenMembers.adapter = openMembersAdapter
        viewBinding.rvOpenMembers.layoutManager = LinearLayoutManager(requireContext())
        val divider = requireContext().drawable(R.drawable.bg_divider)
        viewBinding.rvOpenMembers.addItemDecoration(
            SimpleDividerItemDecoration(drawable = divider!!)
        )
    }

    private fun initPartialMembersAdapter() {
        partiallyMembersAdapter = PaymentMembersAdapter(
            showOptionsClickListener = {
                openBottomSheetOptions(it, PaymentSenderType.PARTIALLY_PAID_SENDER)
            },
            itemClickListener = { showMemberDetails(it) }
        )
        viewBinding.rvPartiallyMembers.adapter = partiallyMembersAdapter
        viewBinding.rvPartiallyMembers.layoutManager = LinearLayoutManager(requireContext())
        val divider = requireContext().drawable(R.drawable.bg_divider)
        viewBinding.rvPartiallyMembers.addItemDecoration(
            SimpleDividerItemDecoration(drawable = divider!!)
        )
    }

    private fun initPaidMembersAdapter() {
        paidMembersAdapter = PaymentMembersAdapter(
            showOptionsClickListener = {
                openBottomSheetOptions(it, PaymentSenderType.PAID_SENDER)
            },
            itemClickListener = { showMemberDetails(it) }
        )
        viewBinding.rvPaidMembers.adapter = paidMembersAdapter
        viewBinding.rvPaidMembers.layoutManager = LinearLayoutManager(requireContext())
        val divider = requireContext().drawable(R.drawable.bg_divider)
        viewBinding.rvPaidMembers.addItemDecoration(
            SimpleDividerItemDecoration(drawable = divider!!)
        )
    }

    private fun initViewModel() {
        with(viewBinding) {
            viewModel.showProgress.observe(viewLifecycleOwner) { isLoading ->
                progressBar.isVisible = isLoading
            }
            // Each emission rewrites the reason and rebuilds the received/total line from the same
            // details object.
            FlowObserverImpl(viewLifecycleOwner, viewModel.paymentDetails) { details ->
                tvPaymentReason.text = details.reason
                setCommonPaymentValue(details.currency, details.amount, details.paidAmount)
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.amountPerPupilType) { typeRes ->
                tvAmountPerPupilType.text = getString(typeRes)
            }
            // Index 1 is the second tab, which initTab adds without text, so its label comes only
            // from this flow.
            FlowObserverImpl(viewLifecycleOwner, viewModel.tabPaymentTitle) { titleRes ->
                tlTabs.getTabAt(1)?.text = getString(titleRes)
            }
            // findItem returns null for an item missing from the inflated menu, and the safe call
            // then skips the change. The reminder, close and reopen items are each shown or hidden
            // separately from their own sources.
            FlowObserverImpl(viewLifecycleOwner, viewModel.isReminderEnabled) { isEnabled ->
                toolbar.ncToolbar.menu.findItem(R.id.action_remind)?.isVisible = isEnabled
            }
            viewModel.paymentCanBeClosed.observe(viewLifecycleOwner) { canBeClosed ->
                toolbar.ncToolbar.menu.findItem(R.id.action_deactivate_replies)?.isVisible = canBeClosed
            }
            viewModel.paymentCanBeReopened.observe(viewLifecycleOwner) { canBeReopened ->
                toolbar.ncToolbar.menu.findItem(R.id.action_activate_replies)?.isVisible = canBeReopened
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.closePaymentInfoEnabled) { isEnabled ->
                tvClosedPayment.isVisible = isEnabled
            }
            viewModel.isMessageCreator.observe(viewLifecycleOwner) { isCreator ->
                tvClosedPayment.isEnabled = isCreator
                // Every isMessageCreator emission also hides the activity toolbar again, in
                // addition to the gone() call in init.
                activityToolbar.isVisible = false
            }
            // Each RecyclerView is hidden when its list is empty. For example, with no partially
            // paid members only the open and paid lists stay visible.
            FlowObserverImpl(viewLifecycleOwner, viewModel.paymentMembers) { members ->
                openMembersAdapter.submitList(members.openMembers)
                partiallyMembersAdapter.submitList(members.partiallyPaidMembers)
                paidMembersAdapter.submitList(members.paidMembers)
                rvOpenMembers.isVisible = members.openMembers.isNotEmpty()
                rvPartiallyMembers.isVisible = members.partiallyPaidMembers.isNotEmpty()
                rvPaidMembers.isVisible = members.paidMembers.isNotEmpty()
            }
            // A single flag picks both the message and the positive button: true gives
            // close_payment with close, false gives reopen_payment with reopen. Confirming passes
            // the same flag to closePayment.
            FlowObserverImpl(viewLifecycleOwner, viewModel.showClosePaymentDialog) { shouldClose ->
                DialogsUtils.showYesNoDialog(
                    context = requireContext(),
                    title = "",
                    message = getString(
                        if (shouldClose) {
                            R.string.close_payment
                        } else {
                            R.string.reopen_payment
                        }
                    ),
                    positiveButton = if (shouldClose) {
                        R.string.close
                    } else {
                        R.string.reopen
                    },
                    positiveClickListener = { viewModel.closePayment(shouldClose) }
                )
            }
            // The message has two formatted lines: should_send_reminder filled with the pupil
            // count, then remind_about_payment filled with the teacher name and payment reason.
            // Confirming calls sendReminder with no arguments, so the view model supplies the data
            // to send.
            FlowObserverImpl(viewLifecycleOwner, viewModel.showReminderDialog) { reminder ->
                DialogsUtils.showYesNoDialog(
                    context = requireContext(),
                    title = getString(R.string.reminder_preview),
                    message = String.format(
                        getString(R.string.should_send_reminder),
                        reminder.pupilsCount
                    ) + "\n" +
                        String.format(
                            getString(R.string.remind_about_payment),
                            reminder.teacherName,
                            reminder.paymentReason
                        ),
                    positiveButton = R.string.send_reminder,
                    positiveClickListener = { viewModel.sendReminder() }
                )
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.showReminderStatus) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            }
            // The member's first and last name, joined by a space, fill the dialog text.
            // Confirming passes that same member to changePaymentStatus.
            FlowObserverImpl(viewLifecycleOwner, viewModel.changePaymentStatusDialog) { member ->
                DialogsUtils.showYesNoDialog(
                    context = requireContext(),
                    title = "",
                    message = String.format(
                        getString(R.string.change_payment_status_dialog),
                        "${member.firstName} ${member.lastName}"
                    ),
                    positiveButton = R.string.change_status,
                    positiveClickListener = { viewModel.changePaymentStatus(member) }
                )
            }
            FlowObserverImpl(viewLifecycleOwner, viewModel.showChangePaymentStatusBanner) { isShown ->
                llChangePaymentStatusBanner.isVisible = isShown
            }
        }
    }

    fun setCommonPaymentValue(currency: String, amount: Float, paidAmount: Float) {
        with(viewBinding) {
            tvPaymentReceived.text = HtmlCompat.fromHtml(
                "$currency ${paidAmount.toDoubleFormatString()} / <b>$currency ${amount.toDoubleFormatString()}</b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            tvPaymentReceived.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.colorBasicDarkBluishGreyText)
            )
        }
    }

    /**
     * Both tabs are added as selected, so the second one ends up selected. The listener is
     * attached only afterwards, so this setup does not notify tabListener. Any later selection
     * passes this fragment to onLayoutChangeRequest, and reselection does nothing.
     */
    private fun initTab() {
        viewBinding.tlTabs.addTab(
            viewBinding.tlTabs.newTab().setText(R.string.message),
            true
        )
        viewBinding.tlTabs.addTab(
            viewBinding.tlTabs.newTab(),
            true
        )
        viewBinding.tlTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabListener.onLayoutChangeRequest(this@PaymentDetailsFragment)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * The remaining amount is dueAmount minus paidAmount: due 50 and paid 20 give 30. The
     * partial-edit screen and markAsPaid both receive it. The sheet is shown on the parent
     * fragment manager, not on the child manager used for member screens.
     */
    private fun openBottomSheetOptions(
        pupil: PaymentMember,
        paymentSenderType: PaymentSenderType
    ) {
        val actionPaymentParticipantBaseBottomSheet =
            ActionPaymentParticipantBaseBottomSheet.newInstance(
                senderName = pupil.firstName + " " + pupil.lastName,
                senderType = paymentSenderType.value,
                fromSenderInfoScreen = false,
                onShowDetails = {
                    showMemberDetails(pupil = pupil)
                },
                onEditPartial = {
                    showEditPartialAmountScreen(
                        pupilId = pupil.externalKey,
                        restAmount = pupil.dueAmount - pupil.paidAmount
                    )
                },
                onMarkAsPaid = {
                    viewModel.markAsPaid(
                        pupilId = pupil.externalKey,
                        restAmount = pupil.dueAmount - pupil.paidAmount
                    )
                },
                onMarkAsUnpaid = {
                    viewModel.markAsUnpaid(pupil = pupil)
                }
            )

        actionPaymentParticipantBaseBottomSheet.show(
            parentFragmentManager,
            "ActionPaymentParticipantBaseBottomSheet"
        )
    }

    /**
     * Replaces whatever fragmentContainer holds with the sender info screen, built from the same
     * MessagesInfo arguments. Adding it to the child back stack lets back pop it off.
     */
    private fun showMemberDetails(pupil: PaymentMember) {
        val paymentSenderInfoFragment = PaymentSenderInfoFragment.newInstance(
            messagesInfo = arguments?.getParcelable(MESSAGE_INFO),
            pupil = pupil
        )
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fragmentContainer,
                paymentSenderInfoFragment,
                "PaymentSenderInfoFragment"
            )
            .addToBackStack("PaymentSenderInfoFragment")
            .commit()
    }

    /**
     * Uses add rather than replace, so a screen already in fragmentContainer stays beneath this
     * one and returns when it is popped.
     */
    private fun showEditPartialAmountScreen(pupilId: String, restAmount: Float) {
        val paymentPartialValueFragment = PaymentPartialValueFragment.newInstance(
            pupilId = pupilId,
            dueAmount = restAmount
        )
        childFragmentManager.beginTransaction()
            .add(
                R.id.fragmentContainer,
                paymentPartialValueFragment,
                "PaymentPartialValueFragment"
            )
            .addToBackStack("PaymentPartialValueFragment")
            .commit()
    }

    /**
     * Registered once per view and removed when the view lifecycle is destroyed.
     */
    private fun initOnBackPressed() {
        // This callback lives as long as the view and finishes the host activity. Child screens
        // pushed onto childFragmentManager's back stack handle back themselves.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner) {
            requireActivity().finish()
        }
    }

    /**
     * Shows the activity toolbar again only when the fragment itself is destroyed, not when just
     * its view is. If init never ran, this first access performs the toolbar lookup.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityToolbar.visible()
    }

    companion object {
        const val TAG = "PaymentDetailsFragment"
        private const val MESSAGE_INFO = "MESSAGE_INFO"
        /**
         * Key for the result that the child member screens post to ask for a reload, as listened
         * for in init.
         */
        private const val CHANGE_PAYMENT_INFO_KEY = "CHANGE_PAYMENT_INFO_KEY"

        /**
         * The listener is stored directly in the instance, not in the bundle, so only the
         * MessagesInfo argument survives recreation. onAttach covers the listener in that case.
         */
        fun getInstance(
            messagesInfo: MessagesInfo,
            listener: MessageDetailsActivity.MessageDetailsLayoutListener
        ): PaymentDetailsFragment {
            val fragment = PaymentDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable(MESSAGE_INFO, messagesInfo)
            fragment.arguments = bundle
            fragment.tabListener = listener
            return fragment
        }
    }
}

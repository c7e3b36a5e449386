/*
 * Renders the payment check list in a recycler view and puts a member's payment info in the
 * fragment container when a row is tapped. The view model loads the rows and the payment reason.
 * This fragment only draws them, and shows a no-payment text when the reason is null. A fragment
 * result posted under CHANGE_PAYMENT_INFO_KEY on the child fragment manager starts a synced
 * reload.
 */
package com.renvirix.presentation.screen.checklist

import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.databinding.FragmentCheckListBinding
import com.renvirix.presentation.adapter.messages.PaymentCheckListAdapter
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.messages.payment.PaymentInfoItem
import com.renvirix.presentation.screen.message.payment.teacher_details.PaymentSenderInfoFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The check list sub-tab of a class: its payment's pupils by category; a pupil's row opens that
 * member's payment info over the list, which reloads when the info closes.
 */
class CheckListFragment : BaseViewBindingFragment<CheckListViewModel, FragmentCheckListBinding>(R.layout.fragment_check_list) {

    override val viewModel: CheckListViewModel by viewModel()

    override val viewBinding: FragmentCheckListBinding by viewBinding(CreateMethod.BIND)

    override fun init() {
        super.init()
        // The adapter takes three row callbacks, and all of them go to openMember, so every kind
        // of pupil row opens the same way.
        val adapter = PaymentCheckListAdapter(::openMember, ::openMember, ::openMember)
        viewBinding.rvCheckList.layoutManager = LinearLayoutManager(requireContext())
        viewBinding.rvCheckList.adapter = adapter
        viewModel.items.observe(viewLifecycleOwner) {
            adapter.items = it
            // Each emission replaces the whole list and redraws every row; no item diffing is
            // done.
            adapter.notifyDataSetChanged()
        }
        viewModel.reason.observe(viewLifecycleOwner) {
            viewBinding.tvPaymentReason.text = it ?: getString(R.string.no_payment_in_class)
        }
        // The listener is tied to the view lifecycle, so results that arrive while the view is
        // gone are not handled here.
        childFragmentManager.setFragmentResultListener(CHANGE_PAYMENT_INFO_KEY, viewLifecycleOwner) { _, _ -> viewModel.onLoad(true) }
    }

    private fun openMember(pupil: PaymentInfoItem.PaymentPupil) {
        // A row whose pupil has no member in the last successful load does nothing when tapped.
        val member = viewModel.memberOf(pupil.pupilId) ?: return
        childFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, PaymentSenderInfoFragment.newInstance(viewModel.messagesInfo, member), PaymentSenderInfoFragment.TAG)
            .addToBackStack(PaymentSenderInfoFragment.TAG)
            .commit()
    }

    companion object {
        private const val CHANGE_PAYMENT_INFO_KEY = "CHANGE_PAYMENT_INFO_KEY"

        fun newInstance() = CheckListFragment()
    }
}

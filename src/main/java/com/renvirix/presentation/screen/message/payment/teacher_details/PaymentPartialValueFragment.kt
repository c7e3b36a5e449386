/*
 * Shows a form for one amount, checks it against the remaining due passed in through newInstance,
 * and sends it to a MessagePaymentDetailsViewModel that belongs to another screen. Only after the
 * booking succeeds does it set two fragment results and pop itself. Closing through the toolbar or
 * the back button pops it without booking anything.
 */
package com.renvirix.presentation.screen.message.payment.teacher_details

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.appbar.MaterialToolbar
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.toDoubleFormatString
import com.renvirix.data.helpers.DecimalDigitsInputFilter
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment

/**
 * Books a part of what a pupil still owes (at most that) as paid, through the payment screen it
 * was opened over: the member screen when one shows, else the overview. The screens below are told
 * to reload.
 */
class PaymentPartialValueFragment : Fragment(R.layout.fragment_payment_partial_value) {

    private val pupilId by lazy { requireArguments().getString(PUPIL_ID).orEmpty() }
    /**
     * getFloat gives 0f when the argument is missing, and then every positive entry fails the
     * check below.
     */
    private val dueAmount by lazy { requireArguments().getFloat(DUE_AMOUNT) }

    /**
     * Resolved lazily, on the first save. It takes the last fragment in the parent manager whose
     * view model has this type, so a member screen stacked over the overview wins. Otherwise it
     * casts the parent fragment to PaymentDetailsFragment, and that cast throws if the parent is
     * of another type.
     */
    private val viewModel: MessagePaymentDetailsViewModel by lazy {
        parentFragmentManager.fragments.mapNotNull { (it as? BaseViewBindingFragment<*, *>)?.viewModel as? MessagePaymentDetailsViewModel }
            .lastOrNull() ?: (requireParentFragment() as PaymentDetailsFragment).viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val amount = view.findViewById<EditText>(R.id.et_amount)
        amount.filters = arrayOf(DecimalDigitsInputFilter(6, 2))
        amount.hint = "${getString(R.string.partial_amount)} (max ${dueAmount.toDoubleFormatString()})"
        with(view.findViewById<MaterialToolbar>(R.id.toolbar)) {
            setTitle(R.string.add_partial_amount)
            setNavigationIcon(R.drawable.ic_close_new)
            setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        }
        // Registered with the view's lifecycle, so back pops this fragment only while its view
        // exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { parentFragmentManager.popBackStack() }
        view.findViewById<View>(R.id.btn_save).setOnSingleClickListener {
            // Turns a decimal comma into a point, so "12,50" parses as 12.5; text that does not
            // parse gives null.
            val value = amount.text.toString().replace(',', '.').toFloatOrNull()
            // Rejects empty text, zero, negatives and anything above the amount still due. With 20
            // due, 25 and 0 are refused and 20 is accepted.
            if (value == null || value <= 0f || value > dueAmount) {
                amount.error = getString(R.string.partial_amount)
                return@setOnSingleClickListener
            }
            // The block runs only after the booking succeeds, and before the view model reloads.
            viewModel.addPaidAmount(pupilId, value) {
                // Each of the two keys carries true, so listeners registered for either key are
                // notified.
                setFragmentResult(CHANGE_PAYMENT_AMOUNT_KEY, bundleOf(CHANGE_PAYMENT_AMOUNT_KEY to true))
                setFragmentResult(CHANGE_PAYMENT_INFO_KEY, bundleOf(CHANGE_PAYMENT_INFO_KEY to true))
                parentFragmentManager.popBackStack()
            }
        }
    }

    companion object {
        private const val PUPIL_ID = "PUPIL_ID"
        private const val DUE_AMOUNT = "DUE_AMOUNT"
        private const val CHANGE_PAYMENT_AMOUNT_KEY = "CHANGE_PAYMENT_AMOUNT_KEY"
        private const val CHANGE_PAYMENT_INFO_KEY = "CHANGE_PAYMENT_INFO_KEY"

        fun newInstance(pupilId: String, dueAmount: Float) = PaymentPartialValueFragment().apply {
            arguments = bundleOf(PUPIL_ID to pupilId, DUE_AMOUNT to dueAmount)
        }
    }
}

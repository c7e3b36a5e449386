/*
 * Binds the parent-side payment details screen as a toolbar binding, a few direct widgets, and
 * four groups. Each group is wrapped in a small nested class that finds its own children. bind
 * resolves the direct children, then constructs each group from its container view, so every
 * lookup inside a group is scoped to that container. The selected-method group goes one level
 * deeper and builds a card info group from its own subtree.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.renvirix.R

/**
 * View binding of fragment_payment_parent_details.
 */
class FragmentPaymentParentDetailsBinding private constructor(
    private val rootView: View,
    @JvmField val toolbar: LayoutPaymentToolbarBinding,
    @JvmField val progressBar: ProgressBar,
    @JvmField val tvPaymentValue: TextView,
    @JvmField val tvPaymentReceived: TextView,
    @JvmField val llNotCompletedPayment: View,
    @JvmField val tlTabs: TabLayout,
    @JvmField val btnContinue: Button,
    @JvmField val lCompletedPayment: CompletedPayment,
    @JvmField val lSelectedPaymentMethod: SelectedPaymentMethod,
    @JvmField val lChoosePaymentMethod: ChoosePaymentMethod,
    @JvmField val itemCopyToClipboardBanner: CopyToClipboardBanner
) : ViewBinding {

    override fun getRoot(): View = rootView

    /** The groups of the layout, bound like included layouts. */
    class CompletedPayment(view: View) {
        @JvmField val root: View = view
        /**
         * Property initializers run in declaration order when a group is constructed, so all of
         * its lookups happen eagerly. If the container passed in is null, construction throws and
         * bind fails as a whole.
         */
        @JvmField val tvPaidValue: TextView = view.findViewById(R.id.tv_paid_value)
        @JvmField val tvReceivedBy: TextView = view.findViewById(R.id.tv_received_by)
    }

    /**
     * Every lookup here is made inside the card info container only. Views elsewhere on the screen
     * that reuse one of these ids are therefore never picked up.
     */
    class CardPaymentInfo(view: View) {
        @JvmField val root: View = view
        @JvmField val tvAccName: TextView = view.findViewById(R.id.tv_acc_name)
        @JvmField val tvIban: TextView = view.findViewById(R.id.tv_iban)
        @JvmField val tvBic: TextView = view.findViewById(R.id.tv_bic)
        @JvmField val tvPaymentReference: TextView = view.findViewById(R.id.tv_payment_reference)
        /**
         * The copy actions are typed as plain View, so any view class fits the layout.
         */
        @JvmField val btnCopyAccName: View = view.findViewById(R.id.btn_copy_acc_name)
        @JvmField val btnCopyIban: View = view.findViewById(R.id.btn_copy_iban)
        @JvmField val btnCopyBic: View = view.findViewById(R.id.btn_copy_bic)
        @JvmField val btnCopyPaymentReference: View = view.findViewById(R.id.btn_copy_payment_reference)
        @JvmField val ivQr: ImageView = view.findViewById(R.id.iv_qr)
        @JvmField val tvSaveImage: TextView = view.findViewById(R.id.tv_save_image)
    }

    class SelectedPaymentMethod(view: View) {
        @JvmField val root: View = view
        @JvmField val tvChangePaymentMethod: TextView = view.findViewById(R.id.tv_change_payment_method)
        @JvmField val tvSelectedPaymentMethod: TextView = view.findViewById(R.id.tv_selected_payment_method)
        @JvmField val tvFollowInstructions: TextView = view.findViewById(R.id.tv_follow_instructions)
        /**
         * Built from a view searched inside this group, so the card info lookups run within the
         * selected-method subtree. Constructing this group therefore also constructs its card info
         * group, and fails if that container is absent.
         */
        @JvmField val lCardPaymentInfo = CardPaymentInfo(view.findViewById(R.id.l_card_payment_info))
    }

    class ChoosePaymentMethod(view: View) {
        @JvmField val root: View = view
        @JvmField val clManualBankTransfer: View = view.findViewById(R.id.cl_manual_bank_transfer)
        @JvmField val cbManualBankTransfer: CheckBox = view.findViewById(R.id.cb_manual_bank_transfer)
        @JvmField val clCash: View = view.findViewById(R.id.cl_cash)
        @JvmField val cbCash: CheckBox = view.findViewById(R.id.cb_cash)
    }

    class CopyToClipboardBanner(view: View) {
        @JvmField val root: View = view
        @JvmField val tvAdminRoleWasEdit: TextView = view.findViewById(R.id.tv_admin_role_was_edit)
    }

    companion object {
        /**
         * Arguments follow constructor order. Each group class receives the container found by its
         * id and does its own lookups before bind returns.
         */
        @JvmStatic
        fun bind(view: View) = FragmentPaymentParentDetailsBinding(
            view,
            LayoutPaymentToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.progress_bar),
            view.findViewById(R.id.tv_payment_value),
            view.findViewById(R.id.tv_payment_received),
            view.findViewById(R.id.ll_not_completed_payment),
            view.findViewById(R.id.tl_tabs),
            view.findViewById(R.id.btn_continue),
            CompletedPayment(view.findViewById(R.id.l_completed_payment)),
            SelectedPaymentMethod(view.findViewById(R.id.l_selected_payment_method)),
            ChoosePaymentMethod(view.findViewById(R.id.l_choose_payment_method)),
            CopyToClipboardBanner(view.findViewById(R.id.item_copy_to_clipboard_banner))
        )
    }
}

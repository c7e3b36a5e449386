/*
 * Shows a parent the payment attached to one message. It hides the host activity's toolbar, builds
 * its own toolbar and two tabs, and redraws the body each time the view model emits a
 * PaymentDetails. When an amount is due, it shows that amount and then either the single payment
 * method or a cash/bank-transfer chooser; otherwise it shows a paid summary. A bank transfer fills
 * in account fields with copy buttons and a QR image decoded from base64, which can be saved to
 * Pictures. The MessagesInfo placed in the arguments by getInstance feeds both the view model and
 * the toolbar title.
 */
package com.renvirix.presentation.screen.message.payment.parent_details

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Base64
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.toDDMMYY
import com.renvirix.common.extension.toDoubleFormatString
import com.renvirix.common.extension.addSpaceEveryNthCharacter
import com.renvirix.common.extension.visible
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.data.entities.messages.payment.response.PaymentMethodOption
import com.renvirix.databinding.FragmentPaymentParentDetailsBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.messages.payment.PaymentDetails
import com.renvirix.ui.activities.MessageDetailsActivity.MessageDetailsLayoutListener
import com.renvirix.utils.DialogsUtils
import com.renvirix.utils.ViewUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.UUID
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PaymentParentDetailsFragment :
    BaseViewBindingFragment<PaymentParentDetailsViewModel, FragmentPaymentParentDetailsBinding>(
        R.layout.fragment_payment_parent_details,
    ) {

    /**
     * The view model receives the MessagesInfo parcel from the arguments as its Koin parameter; it
     * is null when the fragment was built without getInstance.
     */
    override val viewModel: PaymentParentDetailsViewModel by viewModel {
        parametersOf(arguments?.getParcelable<MessagesInfo>(MESSAGE_INFO))
    }
    override val viewBinding: FragmentPaymentParentDetailsBinding by viewBinding(CreateMethod.BIND)

    /**
     * Looked up lazily from the host activity; init hides it and onDestroy shows it again, so the
     * fragment's own toolbar stands in while this screen exists.
     */
    private val activityToolbar: MaterialToolbar by lazy {
        requireActivity().findViewById(R.id.nc_toolbar)
    }

    /**
     * Assigned in getInstance; a fragment the system recreates takes its host activity instead.
     */
    private lateinit var tabListener: MessageDetailsLayoutListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only used when getInstance did not set a listener, as after the system recreates the
        // fragment; the host must then implement MessageDetailsLayoutListener or the cast throws.
        if (!::tabListener.isInitialized) tabListener = context as MessageDetailsLayoutListener
    }

    override fun init() {
        super.init()

        activityToolbar.gone()

        initToolbar()
        // Tabs are created before the view model is observed, so the second tab already exists
        // when tabPaymentTitle sets its text.
        initTab()
        initViewModel()
    }

    private fun initToolbar() {
        viewBinding.toolbar.ncToolbar.setNavigationIcon(R.drawable.ic_left)
        viewBinding.toolbar.ncToolbar.title =
            arguments?.getParcelable<MessagesInfo>(MESSAGE_INFO)?.message?.topic
        viewBinding.toolbar.ncToolbar.setNavigationOnClickListener {
            // Back navigation is handed to the view model instead of popping the fragment here.
            viewModel.onBackPressed()
        }
    }

    private fun initViewModel() {
        viewModel.showProgress.observe(viewLifecycleOwner) {
            viewBinding.progressBar.isVisible = it
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.paymentDetails) {
            // The dialog does not stop rendering: the branches below still run, and the dialog's
            // button closes the screen through the activity's back press.
            if (isNotAllowedPayment(it)) {
                DialogsUtils.showDialogNeutralButton(
                    requireContext(),
                    "",
                    getString(R.string.no_valid_payment_options_exist),
                    object : DialogsUtils.NeutralButtonListener {
                        override fun onNeutralButtonClicked() {
                            requireActivity().onBackPressed()
                        }
                    },
                    true
                )
            }

            when {
                // Only a positive due amount counts as unpaid; zero or a negative value falls to
                // the completed layout.
                it.dueAmount > 0f -> {
                    val dueAmountString = it.dueAmount.toDoubleFormatString()
                    viewBinding.tvPaymentValue.text = "${it.currency} $dueAmountString"
                    setCommonPaymentValue(it.currency,it.amount,it.paidAmount)
                    setPaymentScreen(it.paymentMethods,it.reference)
                    viewBinding.llNotCompletedPayment.visible()
                }

                else -> {
                    // The completed view shows paid over total, both prefixed by the currency, and
                    // the sender with the formatted update date on a second line.
                    viewBinding.lCompletedPayment.tvPaidValue.text = "${it.currency} " +
                            "${it.paidAmount.toDoubleFormatString()} / ${it.currency} ${it.amount.toDoubleFormatString()}"
                    viewBinding.lCompletedPayment.tvReceivedBy.text =
                        "${it.senderName} ${getString(R.string.on_date)}\n${it.updatedAt.toDDMMYY()}"
                    viewBinding.lCompletedPayment.root.visible()
                }
            }
        }
        // The pair's second value is a string resource id, used as the title of the second tab.
        viewModel.tabPaymentTitle.observe(viewLifecycleOwner) { tabTitle ->
            viewBinding.tlTabs.getTabAt(1)?.text = getString(tabTitle.second)
        }
    }

    /**
     * True only for an open payment with a non-zero due amount and no methods; a negative due
     * amount also counts as non-zero here.
     */
    private fun isNotAllowedPayment(paymentDetails: PaymentDetails): Boolean =
        !paymentDetails.isClosed &&
                paymentDetails.dueAmount != 0f &&
                paymentDetails.paymentMethods.isEmpty()

    private fun setPaymentScreen(paymentMethods: Array<PaymentMethodOption>,reference: String?){
         // One method is shown directly and two open the chooser; with zero or three or more
         // methods, no method view is made visible.
         when(paymentMethods.size){
            1 -> {
                initSelectedPaymentView(paymentMethods[0],reference)
                viewBinding.lSelectedPaymentMethod.root.visible()
            }
            2 -> {
                initSelectPaymentView(paymentMethods.toList(),reference)
            }
        }

        // The change link hides the selected method and reopens the chooser over the same list,
        // even when there was only one method.
        viewBinding.lSelectedPaymentMethod.tvChangePaymentMethod.setOnClickListener{
            viewBinding.lSelectedPaymentMethod.root.gone()
            initSelectPaymentView(paymentMethods.toList(),reference)
        }
    }

    /**
     * The two rows act like a radio group that can also be fully cleared. Tapping a row flips its
     * own box and clears the other. Continue is enabled only while one box is checked, so tapping
     * cash twice leaves both unchecked and disables it.
     */
    private fun initSelectPaymentView(paymentMethods: List<PaymentMethodOption>, reference: String?) {
        val lChoosePaymentMethod = viewBinding.lChoosePaymentMethod

        lChoosePaymentMethod.root.visible()

        lChoosePaymentMethod.clManualBankTransfer.setOnClickListener {
            lChoosePaymentMethod.cbManualBankTransfer.isChecked =
                !lChoosePaymentMethod.cbManualBankTransfer.isChecked
            lChoosePaymentMethod.cbCash.isChecked = false
            viewBinding.btnContinue.isEnabled =
                lChoosePaymentMethod.cbCash.isChecked ||
                        lChoosePaymentMethod.cbManualBankTransfer.isChecked
        }

        lChoosePaymentMethod.clCash.setOnClickListener {
            lChoosePaymentMethod.cbCash.isChecked = !lChoosePaymentMethod.cbCash.isChecked
            lChoosePaymentMethod.cbManualBankTransfer.isChecked = false
            viewBinding.btnContinue.isEnabled =
                lChoosePaymentMethod.cbCash.isChecked ||
                        lChoosePaymentMethod.cbManualBankTransfer.isChecked
        }

        viewBinding.btnContinue.visible()

        viewBinding.btnContinue.setOnClickListener {
            lChoosePaymentMethod.root.gone()
            viewBinding.btnContinue.gone()
            viewBinding.lSelectedPaymentMethod.root.visible()
            viewBinding.lSelectedPaymentMethod.tvChangePaymentMethod.visible()

            val content = SpannableString(getString(R.string.change_payment_method))
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            viewBinding.lSelectedPaymentMethod.tvChangePaymentMethod.text = content

            // Continue can be pressed only with a box checked, so the else branch means cash was
            // chosen.
            if(lChoosePaymentMethod.cbManualBankTransfer.isChecked) {
                viewBinding.lSelectedPaymentMethod.lCardPaymentInfo.root.visible()
                // The list must hold an entry whose name contains "BankTransfer", since get(0) on
                // an empty filter result throws.
                val paymentMethod = paymentMethods.filter { it.paymentMethod.contains("BankTransfer") }.get(0)
                initSelectedPaymentView(paymentMethod,reference)
            } else {
                val paymentMethod = paymentMethods.filter { it.paymentMethod.contains("Cash") }.get(0)
                initSelectedPaymentView(paymentMethod,reference)
            }
        }
    }

    private fun initSelectedPaymentView(paymentMethod: PaymentMethodOption,reference: String?) {
        val lSelectedPaymentMethod = viewBinding.lSelectedPaymentMethod
        // Only an exact "Cash" counts as cash here, although the chooser matches by substring; any
        // other name is shown as a manual bank transfer.
        if(paymentMethod.paymentMethod == "Cash") {
            lSelectedPaymentMethod.tvSelectedPaymentMethod.text = getString(R.string.cash)
            lSelectedPaymentMethod.tvFollowInstructions.text = getString(R.string.follow_the_instructions)
            lSelectedPaymentMethod.lCardPaymentInfo.root.gone()
        } else {
            lSelectedPaymentMethod.tvSelectedPaymentMethod.text = getString(R.string.manual_bank_transfer)
            lSelectedPaymentMethod.tvFollowInstructions.text = getString(R.string.use_provider_acc_details)
            initManualBankTransferInfoView(paymentMethod,reference)
        }
    }

    private fun initManualBankTransferInfoView(paymentMethod: PaymentMethodOption,reference: String?){
        val lCardPaymentInfo = viewBinding.lSelectedPaymentMethod.lCardPaymentInfo
        lCardPaymentInfo.tvAccName.text = paymentMethod.bankAccountName
        // The IBAN is shown in blocks of four characters for reading, while its copy button copies
        // the raw value without the spaces.
        lCardPaymentInfo.tvIban.text = paymentMethod.bankIban?.addSpaceEveryNthCharacter(4)
        lCardPaymentInfo.tvBic.text = paymentMethod.bankBic
        lCardPaymentInfo.tvPaymentReference.text = reference

        lCardPaymentInfo.btnCopyAccName.setOnClickListener {
            // Null bank fields and a null reference are copied as an empty string.
            copyTextToClipboard(paymentMethod.bankAccountName?:"")
        }
        lCardPaymentInfo.btnCopyIban.setOnClickListener {
            copyTextToClipboard(paymentMethod.bankIban ?: "")
        }
        lCardPaymentInfo.btnCopyBic.setOnClickListener {
            copyTextToClipboard(paymentMethod.bankBic?:"")
        }
        lCardPaymentInfo.btnCopyPaymentReference.setOnClickListener {
            copyTextToClipboard(reference?:"")
        }

        // A missing QR code string is decoded as an empty string, which gives no image, so bitmap
        // is null.
        val bitmap = convert(paymentMethod.epcQrCode?:"")

        Glide.with(requireContext())
            .load(bitmap)
            .placeholder(R.drawable.ic_fox_character)
            .into(lCardPaymentInfo.ivQr)

        // Underlined so the text reads as a link.
        val content = SpannableString(getString(R.string.save_image))
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        lCardPaymentInfo.tvSaveImage.text = content

        lCardPaymentInfo.tvSaveImage.setOnClickListener {
            // No QR image could be decoded, so there is nothing to save
            bitmap?.let { saveBitmap(it) }
        }

        lCardPaymentInfo.root.visible()
    }

    private fun setCommonPaymentValue(currency: String,amount: Float,paidAmount: Float){
        // HTML is used only to bold the total; e.g. "EUR 10 / <b>EUR 30</b>" followed by the
        // received label.
        viewBinding.tvPaymentReceived.text = HtmlCompat.fromHtml(
            "$currency ${paidAmount.toDoubleFormatString()} / <b>$currency ${amount.toDoubleFormatString()}</b>" +
                    " ${getString(R.string.received)}",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        viewBinding.tvPaymentReceived.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.colorBasicDarkBluishGreyText)
        )
    }

    private fun copyTextToClipboard(textToCopy: String) {
        // The clip has an empty label; after copying, a banner tells the user it worked.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("", textToCopy)
        clipboard.setPrimaryClip(clip)

        viewBinding.itemCopyToClipboardBanner.tvAdminRoleWasEdit.text = getString(R.string.copied_to_clipboard)
        ViewUtils.showFadeAnimationBanner(viewBinding.itemCopyToClipboardBanner.root)
    }

    private fun initTab() {
        viewBinding.tlTabs.apply {
            // Both tabs are added as selected, so the second, payment tab ends up current. The
            // listener is attached afterwards, so these first selections do not trigger a layout
            // change.
            addTab(viewBinding.tlTabs.newTab().setText(R.string.message), true)
            addTab(viewBinding.tlTabs.newTab(), true)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Any later selection asks the listener to switch layouts, passing this
                    // fragment; selecting the same tab again does nothing.
                    tabListener.onLayoutChangeRequest(this@PaymentParentDetailsFragment)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
        }
    }

    /**
     * Everything up to the first comma is dropped, so a data-URI prefix such as
     * "data:image/png;base64," is removed. With no comma, indexOf gives -1 and the substring
     * starts at 0, keeping the whole string. Invalid base64 makes Base64.decode throw, and bytes
     * that are not an image make decodeByteArray return null.
     */
    fun convert(base64Str: String): Bitmap? {
        val decodedBytes = Base64.decode(
            base64Str.substring(base64Str.indexOf(",") + 1),
            Base64.DEFAULT
        )
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    fun saveBitmap(bitmap: Bitmap) {
        var savedImagePath: String = ""
        // A random UUID in the name stops repeated saves from overwriting each other.
        val imageFileName = "sf_bank_transfer_qr_"+ UUID.randomUUID() + ".jpg"
        var outputStream: OutputStream? = null


        // For devices running android >= Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, a MediaStore row is inserted under Pictures and the image is
            // written through the resolver. The reported path is then the content URI's path, not
            // a file system path.
            context?.contentResolver?.also { resolver ->

                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val imageUri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                savedImagePath = imageUri?.encodedPath ?: ""
                outputStream = imageUri?.let {
                    resolver.openOutputStream(it)
                }
            }
        } else {
            // Older versions write a file directly into the public Pictures directory;
            // FileOutputStream throws if it cannot be created.
            val imagesDir: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = File(imagesDir, imageFileName)
            savedImagePath = imagesDir.canonicalPath
            outputStream = FileOutputStream(image)
        }

        // use closes the stream after the JPEG is written at quality 100; no toast is shown when
        // no stream could be opened.
        outputStream?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            Toast.makeText(requireContext(), String.format(
                "%s\n%s/%s",
                getString(R.string.attachment_save_success),
                savedImagePath,
                imageFileName
            ), Toast.LENGTH_SHORT).show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the activity toolbar hidden in init.
        activityToolbar.visible()
    }

    companion object {
        /**
         * Public tag under which this fragment can be added or looked up.
         */
        const val TAG = "PaymentParentDetailsFragment"

        /**
         * Bundle key shared by getInstance, the view model parameter and the toolbar title.
         */
        private const val MESSAGE_INFO = "MESSAGE_INFO"

        fun getInstance(
            messagesInfo: MessagesInfo,
            listener: MessageDetailsLayoutListener
        ): PaymentParentDetailsFragment {
            val fragment = PaymentParentDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable(MESSAGE_INFO, messagesInfo)
            fragment.arguments = bundle
            // The listener is set on the instance, not stored in the bundle, so it is lost on
            // recreation and onAttach then falls back to the host activity.
            fragment.tabListener = listener
            return fragment
        }
    }
}

/*
 * Hosts the shared message-editing form: a topic field, a rich-text body, and date, attachment and
 * template controls, all bound to a subclass-supplied view model. User edits and taps go to the
 * view model. The view model emits actions that this fragment observes to open a date picker, the
 * attachment and template screens, or the screen that ReadOnlyPlusFeatureHelper picks. Results
 * from those screens come back through onActivityResult into the view model, whose LiveData then
 * updates the form and the toolbar's next action.
 */
package com.renvirix.presentation.screen.message

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.addOnKeyBoardVisibilityChange
import com.renvirix.common.extension.drawable
import com.renvirix.common.extension.hideKeyboard
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.setTextSafely
import com.renvirix.common.extension.showKeyboard
import com.renvirix.common.extension.toDDMMYYYY_SPACE_HHMM
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.entities.MessageTemplates
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.databinding.FragmentCreateMessageNormalBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.message.creation.CreateEditMessageViewModel
import com.renvirix.richeditor.editor.RichEditor
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.activities.AddAttachmentsActivity
import com.renvirix.ui.activities.AddAttachmentsActivity_
import com.renvirix.ui.activities.ChooseMessageTemplateActivity
import com.renvirix.ui.activities.ChooseMessageTemplateActivity_
import com.renvirix.utils.DialogUtils
import java.io.Serializable
import java.util.Date
import org.koin.androidx.viewmodel.ext.android.getViewModel

abstract class BaseMessageContentFragment<VM : BaseMessageNormalViewModel> :
    BaseViewBindingFragment<VM, FragmentCreateMessageNormalBinding>(R.layout.fragment_create_message_normal) {

    companion object {
        /**
         * onActivityResult matches results against these two codes, after results from
         * disabled-feature screens have already returned early.
         */
        const val REQUEST_CODE_ATTACHMENTS = 111
        const val REQUEST_CODE_TEMPLATES = 112
    }

    override val viewBinding: FragmentCreateMessageNormalBinding by viewBinding(CreateMethod.BIND)

    /**
     * Resolved on first access from the parent fragment; requireParentFragment throws if this
     * fragment is not nested in one at that moment.
     */
    val parentViewModel: CreateEditMessageViewModel by lazy { requireParentFragment().getViewModel<CreateEditMessageViewModel>() }

    override fun init() {
        super.init()
        initViews()
        initToolbar()
        // Observers run last because the isMessageValid observer looks up action_next in the menu
        // that initToolbar inflates.
        initViewModel()
    }

    @Suppress("NestedBlockDepth")
    open fun initViews() = with(viewBinding) {
        // Compound drawables are shown slightly scaled down
        var drawable: Drawable? = requireContext().drawable(R.drawable.ic_paperclip_new)
        // setCompoundDrawables draws nothing unless bounds are set; a 24px icon becomes 15 by 15
        // (24*0.665=15.96 and 24*0.65=15.6, both truncated). A null drawable leaves the slot
        // empty.
        drawable?.setBounds(
            0, 0, (drawable.intrinsicWidth * 0.665).toInt(), (drawable.intrinsicHeight * 0.65).toInt()
        )
        llMessage.tvAttachments.setCompoundDrawables(null, null, drawable, null)
        drawable = requireContext().drawable(R.drawable.ic_calendar_new)
        drawable?.setBounds(
            0, 0, (drawable.intrinsicWidth * 0.665).toInt(), (drawable.intrinsicHeight * 0.65).toInt()
        )
        llMessage.tvDate.setCompoundDrawables(null, null, drawable, null)

        llMessage.etTopic.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // The whole topic is sent on every change, including changes written by the
            // messageTopic observer through setTextSafely.
            override fun afterTextChanged(s: Editable?) {
                viewModel.onTopicChanged(s.toString())
            }
        })

        llMessage.reMessage.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                viewModel.onMessageChanged(text)
            }
        })

        llMessage.tvDate.setOnSingleClickListener { viewModel.onDateClicked() }
        llMessage.tvAttachments.setOnSingleClickListener { viewModel.onAttachmentsClicked() }
        llMessage.ivTemplate.setOnSingleClickListener { viewModel.onTemplateClicked() }

        llMessage.tecEditControls.setRichEditor(llMessage.reMessage)
        // Formatting controls are shown only while the editor has focus.
        llMessage.reMessage.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                llMessage.tecEditControls.visibility = View.VISIBLE
            } else {
                llMessage.tecEditControls.visibility = View.GONE
            }
        }

        // Clearing focus when the keyboard hides also hides the formatting controls, through the
        // focus listener above.
        root.addOnKeyBoardVisibilityChange { isVisible ->
            if (!isVisible) llMessage.reMessage.clearFocus()
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    open fun initToolbar() {
        viewBinding.toolbar.inflateMenu(R.menu.menu_next_continue)
        // Next stays disabled until isMessageValid emits true.
        viewBinding.toolbar.menu.findItem(R.id.action_next)?.isEnabled = false
    }

    open fun initViewModel() {
        viewModel.messageTopic.observe(viewLifecycleOwner) { viewBinding.llMessage.etTopic.setTextSafely(it) }
        viewModel.messageContent.observe(viewLifecycleOwner) {
            // Skipping equal HTML avoids writing back content the editor already holds, such as
            // text it just reported through onMessageChanged.
            if (viewBinding.llMessage.reMessage.html != it) viewBinding.llMessage.reMessage.html = it
        }

        viewModel.onDateClickedAction.observe(viewLifecycleOwner) {
            hideKeyboard()
            DialogUtils.showDatePickerDialog(requireContext(), it, true, true, object : DialogUtils.DateTimePickerListener {
                override fun onDateTimeSelected(date: Date) {
                    viewModel.onDateChanged(date)
                }
            })
        }
        viewModel.onAttachmentsClickedAction.observe(viewLifecycleOwner) {
            trackingClient.trackEvent(TrackingEvent.Action.AddAttachment)
            // The current attachments go out as a Serializable extra; onActivityResult reads the
            // result back as a parcelable list under the same key.
            startActivityForResult(
                AddAttachmentsActivity_.intent(context).extra(AddAttachmentsActivity.EXTRA_ATTACHMENTS, it as Serializable).get(),
                REQUEST_CODE_ATTACHMENTS
            )
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
        viewModel.date.observe(viewLifecycleOwner) {
            // A null date shows the add_a_date prompt instead of a formatted date.
            viewBinding.llMessage.tvDate.setTextSafely(it?.toDDMMYYYY_SPACE_HHMM() ?: getString(R.string.add_a_date))
        }
        viewModel.attachments.observe(viewLifecycleOwner) {
            // A null or empty list shows no text; three attachments show "3".
            viewBinding.llMessage.tvAttachments.setTextSafely(if (it.isNullOrEmpty()) "" else it.size.toString())
        }
        viewModel.onFeatureDisabledAction.observe(viewLifecycleOwner) {
            // The helper returns both the intent and its request code. That code is what makes
            // onActivityResult ignore the result later.
            val (intent, requestCode) = ReadOnlyPlusFeatureHelper.getIntent(requireContext(), it)
            startActivityForResult(intent, requestCode)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
        viewModel.onTemplateClickedAction.observe(viewLifecycleOwner) {
            startActivityForResult(ChooseMessageTemplateActivity_.intent(context).get(), REQUEST_CODE_TEMPLATES)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
        viewModel.messageTemplate.observe(viewLifecycleOwner) {
            // Only a non-null template drops focus from the topic and hides the keyboard.
            if (it != null) {
                viewBinding.llMessage.etTopic.clearFocus()
                hideKeyboard()
            }
        }

        viewModel.isMessageValid().observe(viewLifecycleOwner) {
            // Both null and false disable the action.
            viewBinding.toolbar.menu.findItem(R.id.action_next)?.isEnabled = it == true
        }

        // Only non-null emissions trigger the keyboard calls.
        viewModel.hideKeyboard.observe(viewLifecycleOwner) { if (it != null) hideKeyboard() }
        viewModel.showKeyboard.observe(viewLifecycleOwner) { if (it != null) showKeyboard() }
    }

    @Suppress("NestedBlockDepth")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns before super and before showKeyboard, so these results are neither passed to the
        // base class nor used to reopen the keyboard.
        if (ReadOnlyPlusFeatureHelper.isRequestCodeFromDisabledFeatureScreen(requestCode)) return

        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every other result, including cancelled ones.
        showKeyboard()
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_ATTACHMENTS -> {
                    // If data or the extra is missing, an empty list is passed, which clears the
                    // attachments.
                    viewModel.onAttachmentsChanged(data?.getParcelableArrayListExtra<AttachmentFile>(AddAttachmentsActivity.EXTRA_ATTACHMENTS) ?: arrayListOf())
                }
                REQUEST_CODE_TEMPLATES -> {
                    // Passes null if the result carries no template extra.
                    viewModel.onMessageTemplateChanged(data?.getParcelableExtra<MessageTemplates>(ChooseMessageTemplateActivity.EXTRA_MESSAGE_TEMPLATE))
                }
            }
        }
    }
}

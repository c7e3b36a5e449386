/*
 * Shows the survey-content step of message creation inside a parent fragment, sharing the parent's
 * EditSurveyViewModel. Toolbar navigation goes to that view model, and the next/continue menu
 * action advances the parent to the participation options step. Observers switch the title and
 * menu between new and edit mode, toggle the template icon and show a discard-changes dialog. The
 * topic field takes focus and the keyboard on resume, and the keyboard is hidden on pause.
 */
package com.renvirix.presentation.screen.message.survey

import android.view.View
import androidx.lifecycle.Observer
import com.renvirix.R
import com.renvirix.common.extension.hideKeyboard
import com.renvirix.common.extension.showKeyboard
import com.renvirix.common.extension.showSoftKeyboard
import com.renvirix.presentation.screen.message.BaseMessageContentFragment
import com.renvirix.presentation.screen.message.creation.CreateEditMessageViewModel
import com.renvirix.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SurveyContentFragment : BaseMessageContentFragment<EditSurveyViewModel>() {

    companion object {
        const val TAG = "SurveyContentFragment"

        fun newInstance(): SurveyContentFragment {
            return SurveyContentFragment()
        }
    }

    // Shared with the parent fragment, which owns the survey being edited
    override val viewModel: EditSurveyViewModel by lazy {
        // requireParentFragment throws unless this fragment is hosted by a parent fragment, so the
        // first access must happen once it is attached.
        requireParentFragment().getViewModel<EditSurveyViewModel>()
    }

    override fun initToolbar() {
        super.initToolbar()
        with(viewBinding.toolbar) {
            setNavigationOnClickListener {
                viewModel.onBackPressed()
            }
            setTitle(R.string.new_survey)
            setOnMenuItemClickListener {
                // Both ids lead to the same step, and isEditMode decides which of them is visible.
                if (it.itemId == R.id.action_next || it.itemId == R.id.action_continue) {
                    parentViewModel.onNextClicked(CreateEditMessageViewModel.Step.PARTICIPATION_OPTIONS)
                }
                // Every menu click is reported as handled, including ids not matched above.
                true
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.showConfirmDiscardChangesDialogAction.observe(viewLifecycleOwner, Observer {
            // Null events are ignored, so no dialog appears for them.
            it ?: return@Observer
            // The keyboard is hidden while the dialog is open, and both buttons bring it back.
            hideKeyboard()
            DialogUtils.createAndShowDialog(requireContext(), "", getString(it.messageResId), it.positiveButtonResId,
                    R.string.cancel, object : DialogUtils.YesNoListener {
                override fun onPositiveButtonClick(): Boolean {
                    this@SurveyContentFragment.showKeyboard()
                    viewModel.onDiscardChangesClicked()
                    return true
                }

                override fun onNegativeButtonClick(): Boolean {
                    this@SurveyContentFragment.showKeyboard()
                    return true
                }

            })
        })

        viewModel.isEditMode.observe(viewLifecycleOwner, Observer {
            with(viewBinding.toolbar) {
                setTitle(if (it) R.string.edit_survey else R.string.new_survey)
                // Safe calls skip a menu item that is absent from the inflated menu.
                menu.findItem(R.id.action_next)?.isVisible = !it
                menu.findItem(R.id.action_continue)?.isVisible = it
            }
        })

        viewModel.templateEnabled.observe(viewLifecycleOwner, Observer {
            viewBinding.llMessage.ivTemplate.visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    override fun onResume() {
        super.onResume()

        with(viewBinding.llMessage.etTopic) {
            requestFocus()
            // Puts the caret after the existing text; a topic of length 5 gets selection index 5.
            setSelection(length())
            requireContext().showSoftKeyboard(this)
        }
    }

    override fun onPause() {
        super.onPause()

        hideKeyboard()
    }
}

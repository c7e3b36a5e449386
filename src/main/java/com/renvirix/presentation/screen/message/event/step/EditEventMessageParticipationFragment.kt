/*
 * Handles the participation step shared by events and surveys, through the wizard view model that
 * the creation fragment holds. An event gets attendance and video call boxes that are kept in sync
 * with that view model. A survey gets a text field for its answer options, held in the parent's
 * survey view model, and Next is enabled only with at least two options. Next always leads to
 * recipients. The video check may answer with an upsell dialog, the price page or a contact-admin
 * hint.
 */
package com.renvirix.presentation.screen.message.event.step

import androidx.core.widget.doAfterTextChanged
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.databinding.FragmentMessageParticipationBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.message.creation.CreateEditMessageViewModel
import com.renvirix.presentation.screen.message.creation.openWebPriceCalculator
import com.renvirix.presentation.screen.message.creation.showContactAdmin
import com.renvirix.presentation.screen.message.survey.EditSurveyViewModel
import com.renvirix.utils.DialogsUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The participation step: an event asks who attends and may be a video lesson (while video units
 * are left); a survey gets its answer options.
 */
class EditEventMessageParticipationFragment :
    BaseViewBindingFragment<CreateEditMessageViewModel, FragmentMessageParticipationBinding>(R.layout.fragment_message_participation) {

    override val viewBinding: FragmentMessageParticipationBinding by viewBinding(CreateMethod.BIND)
    /**
     * Shared with the creation fragment and its other steps, so the values set here reach
     * sendMessageInfo.
     */
    override val viewModel: CreateEditMessageViewModel by lazy { requireParentFragment().getViewModel<CreateEditMessageViewModel>() }

    override fun init() = with(viewBinding) {
        toolbar.inflateMenu(R.menu.menu_next_continue)
        // This step is on the parent's child back stack, so popping returns to the content step.
        toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        toolbar.setOnMenuItemClickListener {
            // Every click moves to recipients. Only the survey's option count can disable the
            // item.
            viewModel.onNextClicked(CreateEditMessageViewModel.Step.RECIPIENTS)
            true
        }
        // An event shows both boxes and hides the options field. A survey shows only the options
        // field.
        cbAttendance.visibleOrGone(!viewModel.isSurvey)
        cbVideoCall.visibleOrGone(!viewModel.isSurvey)
        etOptions.visibleOrGone(viewModel.isSurvey)
        if (viewModel.isSurvey) {
            // This is the same instance the creation fragment reads when it builds the payload.
            val survey = requireParentFragment().getViewModel<EditSurveyViewModel>()
            // Prefills the field from the current options, one per line.
            etOptions.setText(survey.options.value.orEmpty().joinToString("\n"))
            etOptions.doAfterTextChanged { survey.onOptionsChanged(it.toString()) }
            // A survey needs two answers at least.
            survey.options.observe(viewLifecycleOwner) { toolbar.menu.findItem(R.id.action_next)?.isEnabled = it.size >= 2 }
        }
        // Restores the box from the view model, because the fragment's view may be rebuilt while
        // the step values persist.
        cbAttendance.isChecked = viewModel.isAttendanceRequired.value == true
        cbAttendance.setOnCheckedChangeListener { _, checked -> viewModel.isAttendanceRequired.value = checked }
        // A click listener reacts only to user taps. The programmatic isChecked set by the
        // observer below does not start another limit check.
        cbVideoCall.setOnClickListener { viewModel.onVideoCallChecked(cbVideoCall.isChecked) }
        // The view model decides the final state. For example, when the units are used up, the
        // tapped box goes back to unchecked.
        viewModel.isVideoLesson.observe(viewLifecycleOwner) { cbVideoCall.isChecked = it }
        viewModel.showUpsellingPopUp.observe(viewLifecycleOwner) {
            // The dialog has no title. Its More infos button leads to the price page or the
            // contact-admin hint.
            DialogsUtils.showDialogNoCaps(requireContext(), "", getString(R.string.video_units_used_up), R.string.more_infos,
                MoreInfosDialogListener(this@EditEventMessageParticipationFragment))
        }
        // Opens the price page for the school id and holder flag that came with the action.
        viewModel.openWebPriceCalculator.observe(viewLifecycleOwner) { (schoolId, isHolder) -> openWebPriceCalculator(schoolId, isHolder) }
        viewModel.showContactAdminPopUp.observe(viewLifecycleOwner) { showContactAdmin() }
    }
}

/*
 * Builds the steps of a new message inside one child container and keeps the view models those
 * steps share in this fragment's own store. The step view model is created from the arguments the
 * creation activity passes. Each value it emits through step swaps the child fragment shown. The
 * recipients step gets a snapshot of the content that is taken at the moment of the switch. Child
 * steps reach the shared view models through requireParentFragment().
 */
package com.renvirix.presentation.screen.message.creation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.renvirix.R
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.presentation.screen.message.BaseMessageNormalViewModel
import com.renvirix.presentation.screen.message.EditMessageChooseRecipientsFragment
import com.renvirix.presentation.screen.message.absence.AbsenceMessageChooseRecipientsFragment
import com.renvirix.presentation.screen.message.event.step.EditEventMessageParticipationFragment
import com.renvirix.presentation.screen.message.survey.EditSurveyViewModel
import com.renvirix.presentation.screen.message.survey.SurveyContentFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Holds the steps of a new message as child fragments, and the view models they share.
 */
class CreateEditMessageFragment : Fragment(R.layout.fragment_container) {

    /**
     * The template name, video flag and school id come from the arguments. A missing template
     * falls back to UNDEFINED, a missing video flag reads as false, and a missing school id
     * becomes an empty string. A stored name that is not an enum constant makes valueOf throw.
     */
    val viewModel: CreateEditMessageViewModel by viewModel {
        val args = requireArguments()
        parametersOf(
            MessageTemplate.valueOf(args.getString(CreateEditMessageActivity.EXTRA_TEMPLATE) ?: MessageTemplate.UNDEFINED.name),
            args.getBoolean(CreateEditMessageActivity.EXTRA_VIDEO_LESSON),
            args.getString(CreateEditMessageActivity.EXTRA_SCHOOL_ID).orEmpty()
        )
    }

    /**
     * This is looked up in this fragment's store on every read. It resolves to the same instance
     * that the content child obtains through requireParentFragment(), so sendMessageInfo sees what
     * the user typed. The survey view model is assigned here as a BaseMessageNormalViewModel.
     */
    private val content: BaseMessageNormalViewModel
        get() = if (viewModel.isSurvey) getViewModel<EditSurveyViewModel>() else getViewModel<BaseMessageNormalViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each step the view model emits replaces the child fragment.
        viewModel.step.observe(viewLifecycleOwner, ::show)
        // The content step is shown only on first creation. After recreation the child fragment
        // manager restores its own fragments and back stack, so calling show again would add a
        // second content screen.
        if (savedInstanceState == null) show(CreateEditMessageViewModel.Step.CONTENT)
    }

    private fun show(step: CreateEditMessageViewModel.Step) {
        val fragment = when (step) {
            // A survey's content screen differs from that of every other template.
            CreateEditMessageViewModel.Step.CONTENT -> if (viewModel.isSurvey) SurveyContentFragment.newInstance() else MessageContentFragment()
            CreateEditMessageViewModel.Step.PARTICIPATION_OPTIONS -> EditEventMessageParticipationFragment()
            CreateEditMessageViewModel.Step.RECIPIENTS -> {
                // The content, attendance, video and amount values are read now, so edits made
                // after this point do not reach the recipients screen.
                val info = viewModel.sendMessageInfo(content)
                // An absence notice has its own recipients screen. Every other template shares
                // one.
                if (viewModel.template == MessageTemplate.ABSENCE) AbsenceMessageChooseRecipientsFragment.newInstance(null, info)
                else EditMessageChooseRecipientsFragment.newInstance(null, info)
            }
        }
        childFragmentManager.commit {
            replace(R.id.fragmentContainer, fragment)
            // Content stays off the back stack as the root, so popping from a later step returns
            // to the step before it. For example, back from recipients returns to participation or
            // content.
            if (step != CreateEditMessageViewModel.Step.CONTENT) addToBackStack(step.name)
        }
    }
}

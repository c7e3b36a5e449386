package com.renvirix.presentation.screen.message.creation

import com.renvirix.R
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.presentation.screen.message.BaseMessageContentFragment
import com.renvirix.presentation.screen.message.BaseMessageNormalViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The content step of a usual, template, event or absence message.
 */
class MessageContentFragment : BaseMessageContentFragment<BaseMessageNormalViewModel>() {

    override val viewModel: BaseMessageNormalViewModel by lazy { requireParentFragment().getViewModel<BaseMessageNormalViewModel>() }

    override fun initToolbar() {
        super.initToolbar()
        with(viewBinding.toolbar) {
            setTitle(
                when (parentViewModel.template) {
                    MessageTemplate.EVENT -> if (parentViewModel.isVideoLesson.value == true) R.string.new_video_lesson else R.string.new_event
                    MessageTemplate.ABSENCE -> R.string.absence_notice
                    MessageTemplate.HOMEWORK -> R.string.homework_message
                    else -> R.string.new_message
                }
            )
            setNavigationOnClickListener { requireActivity().finish() }
            setOnMenuItemClickListener {
                if (it.itemId == R.id.action_next) parentViewModel.onContentDone()
                true
            }
        }
    }
}

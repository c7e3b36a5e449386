/*
 * Binds the generic note-editing screen to EditMessageViewModel for the message id given to
 * newInstance.
 */
package com.renvirix.presentation.screen.message

import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The note of one sent message, opened from its details by its creator.
 */
class MessageNoteFragment : EditMessageNoteFragment<EditMessageViewModel>() {

    /**
     * requireArguments throws if the fragment was created without arguments.
     */
    override val viewModel: EditMessageViewModel by viewModel { parametersOf(requireArguments().getString(MESSAGE_ID_ARG)) }

    companion object {
        const val TAG = "MessageNoteFragment"
        private const val MESSAGE_ID_ARG = "messageId"

        fun newInstance(messageId: String) = MessageNoteFragment().apply { arguments = bundleOf(MESSAGE_ID_ARG to messageId) }
    }
}

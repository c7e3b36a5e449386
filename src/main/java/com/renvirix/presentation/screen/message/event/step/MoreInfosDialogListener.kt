/*
 * Relays a yes/no dialog to the fragment's view model: a positive click calls onMoreInfosClicked,
 * and a negative click does nothing.
 */
package com.renvirix.presentation.screen.message.event.step

import com.renvirix.utils.DialogsUtils

class MoreInfosDialogListener(
    private val fragment: EditEventMessageParticipationFragment
) : DialogsUtils.YesNoButtonListener {

    override fun onPositiveButtonClicked(): Boolean {
        fragment.viewModel.onMoreInfosClicked()
        return true
    }

    override fun onNegativeButtonClicked(): Boolean = false

}

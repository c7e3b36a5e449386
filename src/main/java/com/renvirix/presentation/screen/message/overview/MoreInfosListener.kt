/*
 * Handles a yes/no dialog on the messages screen: yes calls the fragment's view model's
 * onMoreInfosClicked.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.utils.DialogsUtils

class MoreInfosListener(
    private val fragment: MessagesFragment
) : DialogsUtils.YesNoButtonListener {

    override fun onPositiveButtonClicked(): Boolean {
        fragment.viewModel.onMoreInfosClicked()
        return true
    }

    /**
     * No leaves the view model untouched and returns false.
     */
    override fun onNegativeButtonClicked() = false
}

package com.renvirix.presentation.base.viewmodel

import androidx.annotation.StringRes
import com.renvirix.R
import com.renvirix.utils.DialogsUtils

/**
 * An error or information dialog for the base screens to show: its message (with the sender's name
 * when it takes one), its title (none when null), whether a tap outside dismisses it, and what its
 * button does.
 */
data class DialogInfo(
    @StringRes val message: Int,
    val isCancelable: Boolean = true,
    @StringRes val title: Int? = R.string.error,
    val neutralButtonListener: DialogsUtils.NeutralButtonListener? = null,
    val senderTitle: String? = null
)

package com.renvirix.ui.adapters.conversations_delegate

import androidx.annotation.StringRes
import com.renvirix.R

/**
 * What a long press on a chat message offers.
 */
enum class OptionsListType(@StringRes val title: Int) {
    CopyType(R.string.copy),
    ReplyType(R.string.reply)
}

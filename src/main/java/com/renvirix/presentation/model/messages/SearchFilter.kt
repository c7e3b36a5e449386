package com.renvirix.presentation.model.messages

import androidx.annotation.StringRes
import com.renvirix.R

/**
 * What the messages list can be narrowed to; the ordinals are the filter rows' positions.
 */
enum class SearchFilter(@StringRes val title: Int) {
    NONE(R.string.filter_all),
    UNREAD(R.string.filter_unread),
    SENT(R.string.filter_sent),
    RECEIVED(R.string.filter_received)
}

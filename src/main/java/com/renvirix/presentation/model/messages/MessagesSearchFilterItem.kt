/*
 * Search filter option with a string-resource title and a mutable checked flag defaulting to
 * false.
 */
package com.renvirix.presentation.model.messages

import androidx.annotation.StringRes

data class MessagesSearchFilterItem(
    val id: Int,
    @StringRes val title: Int,
    var isChecked: Boolean = false
)

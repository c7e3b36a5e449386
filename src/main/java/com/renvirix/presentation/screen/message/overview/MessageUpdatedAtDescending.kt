/*
 * Orders message items newest updatedAt first by swapping the arguments, so null updatedAt values
 * go last.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.data.model.message.MessageInfoItem

private object MessageUpdatedAtDescending : Comparator<MessageInfoItem> {
    override fun compare(o1: MessageInfoItem, o2: MessageInfoItem) =
        compareValues(o2.updatedAt, o1.updatedAt)
}

package com.renvirix.data.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The message a payment screen belongs to (its id is the payment request's), and the child a
 * parent looks at it for (null for the class's teachers).
 */
@Parcelize
data class MessagesInfo(val message: Messages?, val pupilId: String?) : Parcelable

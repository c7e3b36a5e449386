/*
 * Parcelable arguments for opening one message; deactivateVideoButton is a mutable var defaulting
 * to false, so holders can change it after creation.
 */
package com.renvirix.presentation.model.messages

import android.os.Parcelable
import com.renvirix.data.enums.MessageTemplate
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageDetailsData(
    val id: String,
    val pupilId: String,
    val schoolId: String,
    val type: MessageTemplate,
    var deactivateVideoButton: Boolean = false
) : Parcelable

package com.renvirix.data.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A message template of the school: a topic and a text to start a message with.
 */
@Parcelize
data class MessageTemplates(val id: String = "", val name: String = "", val topic: String = "", val content: String = "") : Parcelable

/*
 * Parcelable payload identifying a video conference; sender name and the nullable pupil id default
 * to empty strings.
 */
package com.renvirix.presentation.model.meeting

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoConferenceData(
    val id: String,
    val type: VideoConferenceType,
    val senderName: String = "",
    val pupilId: String? = ""
) : Parcelable

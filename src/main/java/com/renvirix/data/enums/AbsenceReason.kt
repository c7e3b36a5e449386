package com.renvirix.data.enums

import androidx.annotation.StringRes
import com.renvirix.R

/**
 * Why a child is absent; an absence notice's content is the reason's name.
 */
enum class AbsenceReason(val value: String, @StringRes val titleResId: Int) {
    ILLNESS("Illness", R.string.absence_reason_illness),
    OTHER("Other", R.string.absence_reason_other);

    companion object {
        fun get(value: String?): AbsenceReason = values().firstOrNull { it.value == value } ?: OTHER
    }
}

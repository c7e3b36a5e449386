/*
 * Parcelable screen argument that holds a school id, which may be null.
 */
package com.renvirix.data.model.holdernews

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HolderNewsParams(val schoolId: String?) : Parcelable

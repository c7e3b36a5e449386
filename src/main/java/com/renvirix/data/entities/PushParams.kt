/*
 * Parcelable wrappers, each carrying one nullable drive folder, portfolio folder or services
 * category key.
 */
package com.renvirix.data.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DriveParams(val folderId: String?) : Parcelable

@Parcelize
data class PortfolioParams(val folderId: String?) : Parcelable

@Parcelize
data class FoxServicesParams(val categoryKey: String?) : Parcelable

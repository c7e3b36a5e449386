/*
 * One class's portfolio flags, for the class and for its organization, plus the optional folder
 * id. Parcelable.
 */
package com.renvirix.data.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PortfolioStatusClass(
    val organizationId: String = "",
    val classId: String = "",
    val isActive: Boolean = false,
    val isActiveForOrganization: Boolean = false,
    val portfoliosFolderId: String? = null
) : Parcelable

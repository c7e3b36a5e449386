package com.renvirix.data.entities

import com.renvirix.BuildConfig
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType

data class SchoolClasses(
    val id: String = "",
    var name: String? = null,
    val pictureId: String? = null,
    val schoolId: String = "",
    val schoolName: String? = null,
    val isTranslationAllowed: Boolean = false,
    val isTeamClass: Boolean = false,
    val isBasic: Boolean = false,
    val isPlus: Boolean = false,
    val isMax: Boolean = false,
    val isPlusDemo: Boolean = false,
    val organizationEmployeesType: OrganizationEmployeesType = OrganizationEmployeesType.TEACHERS,
    val organizationParticipantsType: OrganizationParticipantsType = OrganizationParticipantsType.PARENTS_OF_CHILDREN
) {
    companion object {
        fun getLogoUrl(pictureId: String?): String? =
            pictureId?.takeIf { it.isNotEmpty() }?.let { BuildConfig.API_URL + "api/Files/ClassLogo/" + it }
    }
}

package com.renvirix.domain.model

import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType

data class CurrentInventory(
    val id: String,
    val type: Type,
    val name: String,
    val classImageUrl: String?,
    val schoolClassColor: String?,
    val purchasedFeature: String?,
    val schoolId: String? = null,
    val pupilId: String? = null,
    val employeesType: OrganizationEmployeesType,
    val participantsType: OrganizationParticipantsType,
    val isFoxAdmin: Boolean
) {

    /**
     * HOLDER_CLASS covers both holder classes and holder organizations, as mapped by
     * toCurrentInventory.
     */
    enum class Type {
        PUPIL,

        CLASS,

        TEAM_CLASS,

        HOLDER_CLASS
    }
}

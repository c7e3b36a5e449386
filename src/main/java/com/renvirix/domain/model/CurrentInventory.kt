/*
 * Maps a stored Inventory record to a CurrentInventory value: the Type comes from the item type
 * and the class flags, the other fields are copied, and the caller supplies the employee type,
 * participant type and an optional pupil id.
 */
package com.renvirix.domain.model

import com.renvirix.data.entities.Inventory
import com.renvirix.data.entities.InventoryItemType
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

    enum class Type {
        PUPIL,

        CLASS,

        TEAM_CLASS,

        HOLDER_CLASS
    }
}

fun Inventory.toCurrentInventory(
    employeesType: OrganizationEmployeesType,
    participantsType: OrganizationParticipantsType,
    pupilId: String? = null
): CurrentInventory {
    // Item types other than PUPIL, CLASS and HOLDER_ORGANIZATION throw
    // UnsupportedOperationException, so callers must pass only those records.
    val type = when (InventoryItemType[itemType]) {
        InventoryItemType.PUPIL -> CurrentInventory.Type.PUPIL
        InventoryItemType.CLASS -> when {
            // The holder check runs first, so a class that is both a holder and a team class
            // becomes HOLDER_CLASS.
            isHolderClass() -> CurrentInventory.Type.HOLDER_CLASS
            isTeamClass() -> CurrentInventory.Type.TEAM_CLASS
            else -> CurrentInventory.Type.CLASS
        }
        // Holder organizations share HOLDER_CLASS with holder classes.
        InventoryItemType.HOLDER_ORGANIZATION -> CurrentInventory.Type.HOLDER_CLASS
        else -> throw UnsupportedOperationException()
    }

    return CurrentInventory(
        id = id.orEmpty(),
        type = type,
        name = name,
        classImageUrl = schoolClassPictureId,
        schoolClassColor = colorCode,
        purchasedFeature = purchasedFeature,
        schoolId = schoolId,
        pupilId = pupilId,
        employeesType = employeesType,
        participantsType = participantsType,
        isFoxAdmin = isFoxAdmin
    )
}

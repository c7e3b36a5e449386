package com.renvirix.domain.model

import com.renvirix.data.entities.Inventory
import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.enums.PurchasedFeatureType
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * Builds a pupil entry. Null text fields become empty strings and a null unread flag becomes
 * false, so these UI fields never hold null.
 */
fun Inventory.toPupilItem() =
    InventoryItem.Pupil(
        id = id,
        name = name.orEmpty(),
        schoolClassName = schoolClassName.orEmpty(),
        colorCode = colorCode.orEmpty(),
        hasMessages = hasUnreadMessages ?: false,
        logoUrl = SchoolClasses.getLogoUrl(schoolClassPictureId).orEmpty(),
        isActive = isActive,
        schoolId = schoolId.orEmpty(),
        classId = schoolClassId,
        participantsType = OrganizationParticipantsType.get(organizationParticipantsType),
    )

/**
 * Class entry: isTeamClass is passed as isTeamChat, and the purchased feature and participants
 * type go through their enum lookups.
 */
fun Inventory.toClassItem() =
    InventoryItem.Class(
        id = id,
        name = name.orEmpty(),
        colorCode = colorCode.orEmpty(),
        hasMessages = hasUnreadMessages ?: false,
        purchasedFeature = PurchasedFeatureType.get(purchasedFeature),
        logoUrl = SchoolClasses.getLogoUrl(schoolClassPictureId).orEmpty(),
        isActive = isActive,
        isTeamChat = isTeamClass,
        itemType = itemType.orEmpty(),
        isMigrationPending = migrationPending,
        isHolderClass = isHolderClass,
        schoolId = schoolId.orEmpty(),
        participantsType = OrganizationParticipantsType.get(organizationParticipantsType)
    )

/**
 * School entry takes its unread flag from hasUnreadNews, not from hasUnreadMessages.
 */
fun Inventory.toSchoolItem() =
    InventoryItem.School(
        id = id,
        name = name.orEmpty(),
        isCanCreateClasses = isCanCreateClasses,
        colorCode = colorCode.orEmpty(),
        isFoxAdmin = isFoxAdmin,
        purchasedFeature = PurchasedFeatureType.get(purchasedFeature),
        itemType = itemType.orEmpty(),
        isTestOrganization = isTestOrganization,
        isHolderOrganization = isHolderOrganization,
        schoolId = schoolId.orEmpty(),
        participantsType = OrganizationParticipantsType.get(organizationParticipantsType),
        hasUnreadMessages = hasUnreadNews
    )

/**
 * Same fields as a school entry apart from isTestOrganization, built as a Holder instead.
 */
fun Inventory.toSchoolHolder() =
    InventoryItem.Holder(
        id = id,
        name = name.orEmpty(),
        colorCode = colorCode.orEmpty(),
        isCanCreateClasses = isCanCreateClasses,
        purchasedFeature = PurchasedFeatureType.get(purchasedFeature),
        itemType = itemType.orEmpty(),
        isHolderOrganization = isHolderOrganization,
        isFoxAdmin = isFoxAdmin,
        schoolId = schoolId.orEmpty(),
        participantsType = OrganizationParticipantsType.get(organizationParticipantsType),
        hasUnreadMessages = hasUnreadNews
    )

/**
 * Returns the first group with a matching schoolId, or null when none matches. Later duplicates
 * are ignored.
 */
fun List<InventoryGroup>.getGroupFromListBySchoolId(schoolId: String): InventoryGroup? {
    return this.find { it.schoolId == schoolId }
}

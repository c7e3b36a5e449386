/*
 * Converts the Inventory data entity into the presentation layer's InventoryItem variants (Pupil,
 * Class, School, Holder), and looks up a group by school id. Each mapper reads the entity's fields
 * directly. Nullable strings become empty strings and a missing unread-message flag becomes false.
 * The class picture id is turned into a logo URL through SchoolClasses.getLogoUrl. Raw feature and
 * participant-type values go through the enums' get lookups.
 */
package com.renvirix.domain.model

import com.renvirix.data.entities.Inventory
import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.enums.PurchasedFeatureType
import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * Builds a pupil entry. It is the only mapper that carries schoolClassName and schoolClassId. The
 * logo URL falls back to an empty string when getLogoUrl yields null.
 */
fun Inventory.toPupilItem() =
    InventoryItem.Pupil(
        id = id,
        name = name.orEmpty(),
        schoolClassName = schoolClassName.orEmpty(),
        colorCode = colorCode.orEmpty(),
        hasUnreadMessages = hasUnreadMessages ?: false,
        schoolClassPictureUrl = SchoolClasses.getLogoUrl(schoolClassPictureId).orEmpty(),
        isActive = isActive,
        schoolId = schoolId.orEmpty(),
        schoolClassId = schoolClassId,
        organizationParticipantsType = OrganizationParticipantsType.get(organizationParticipantsType),
    )

/**
 * Class entry: the purchased feature and participants type go through their enum lookups.
 */
fun Inventory.toClassItem() =
    InventoryItem.Class(
        id = id,
        name = name.orEmpty(),
        colorCode = colorCode.orEmpty(),
        hasUnreadMessages = hasUnreadMessages ?: false,
        purchasedFeatureType = PurchasedFeatureType.get(purchasedFeature),
        schoolClassPictureUrl = SchoolClasses.getLogoUrl(schoolClassPictureId).orEmpty(),
        isActive = isActive,
        isTeamClass = isTeamClass,
        itemType = itemType.orEmpty(),
        migrationPending = migrationPending,
        isHolderClass = isHolderClass,
        schoolId = schoolId.orEmpty(),
        organizationParticipantsType = OrganizationParticipantsType.get(organizationParticipantsType)
    )

/**
 * Builds a school entry. canCreateClass comes from the entity's isCanCreateClasses. Of the
 * organization mappers, only this one carries isTestOrganization.
 */
fun Inventory.toSchoolItem() =
    InventoryItem.School(
        id = id,
        name = name.orEmpty(),
        canCreateClass = isCanCreateClasses,
        colorCode = colorCode.orEmpty(),
        isFoxAdmin = isFoxAdmin,
        purchasedFeatureType = PurchasedFeatureType.get(purchasedFeature),
        itemType = itemType.orEmpty(),
        isTestOrganization = isTestOrganization,
        isHolderOrganisation = isHolderOrganization,
        schoolId = schoolId.orEmpty(),
        organizationParticipantsType = OrganizationParticipantsType.get(organizationParticipantsType),
        hasUnreadNews = hasUnreadNews
    )

/**
 * Builds a holder entry from the same organization fields as toSchoolItem, except that
 * isTestOrganization is not carried.
 */
fun Inventory.toSchoolHolder() =
    InventoryItem.Holder(
        id = id,
        name = name.orEmpty(),
        colorCode = colorCode.orEmpty(),
        canCreateClass = isCanCreateClasses,
        purchasedFeatureType = PurchasedFeatureType.get(purchasedFeature),
        itemType = itemType.orEmpty(),
        isHolderOrganisation = isHolderOrganization,
        isFoxAdmin = isFoxAdmin,
        schoolId = schoolId.orEmpty(),
        organizationParticipantsType = OrganizationParticipantsType.get(organizationParticipantsType),
        hasUnreadNews = hasUnreadNews
    )

/**
 * Returns the first group whose schoolId equals the argument. It returns null for an empty list or
 * when nothing matches, and with duplicate ids the later groups are never reached.
 */
fun List<InventoryGroup>.getGroupFromListBySchoolId(schoolId: String): InventoryGroup? {
    return this.find { it.schoolId == schoolId }
}

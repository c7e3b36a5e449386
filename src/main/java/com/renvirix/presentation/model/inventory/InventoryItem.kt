/*
 * A closed set of five data types for items tied to a school: holders, schools, classes, pupils
 * and an empty placeholder. Each one carries an id, a selection flag and a schoolId, so code can
 * read these through the base type without knowing the subtype. Because the types are data
 * classes, a changed state such as selection is made with copy(), which gives a new item that is
 * not equal to the old one.
 */
package com.renvirix.presentation.model.inventory

import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.enums.PurchasedFeatureType
import com.renvirix.data.model.schoolproperties.SchoolProperties

/**
 * Being sealed, a when over InventoryItem can be exhaustive across these five subtypes without an
 * else branch.
 */
sealed class InventoryItem {
    abstract val id: String
    /**
     * Every subtype defaults this to false, so items are unselected unless the caller says
     * otherwise.
     */
    abstract val isSelected: Boolean
    abstract val schoolId : String

    /**
     * hasUnreadNews has no default yet follows defaulted parameters, so callers must name it or
     * pass every earlier argument; the var fields here still take part in equals and hashCode.
     */
    data class Holder(
        override val id: String,
        val name: String,
        val colorCode: String,
        val canCreateClass: Boolean,
        val purchasedFeatureType: PurchasedFeatureType,
        val itemType: String,
        var isHolderOrganisation: Boolean,
        val isFoxAdmin: Boolean,
        override val schoolId: String,
        val organizationParticipantsType: OrganizationParticipantsType?,
        override val isSelected: Boolean = false,
        var listSchoolProhibitedProperties: List<SchoolProperties>? = null,
        val hasUnreadNews: Boolean
    ) : InventoryItem()

    /**
     * School has the same fields as Holder plus isTestOrganization.
     */
    data class School(
        override val id: String,
        val name: String,
        val canCreateClass: Boolean,
        val colorCode: String,
        val isFoxAdmin: Boolean,
        val purchasedFeatureType: PurchasedFeatureType,
        val itemType: String,
        val isTestOrganization: Boolean,
        var isHolderOrganisation: Boolean,
        override val schoolId: String,
        val organizationParticipantsType: OrganizationParticipantsType?,
        override val isSelected: Boolean = false,
        var listSchoolProhibitedProperties: List<SchoolProperties>? = null,
        val hasUnreadNews: Boolean
    ) : InventoryItem()

    data class Class(
        override val id: String,
        val name: String,
        val colorCode: String,
        val hasUnreadMessages: Boolean,
        val purchasedFeatureType: PurchasedFeatureType,
        val schoolClassPictureUrl: String,
        val isActive: Boolean,
        val isTeamClass: Boolean,
        val itemType: String,
        val migrationPending: Boolean,
        var listSchoolProhibitedProperties: List<SchoolProperties>? = null,
        var isHolderClass: Boolean,
        override val isSelected: Boolean = false,
        override val schoolId: String,
        val organizationParticipantsType: OrganizationParticipantsType?
    ) : InventoryItem()

    /**
     * EmptyState has no name or feature data, only what the shared base fields and a colour need.
     */
    data class EmptyState(
        override val id: String,
        val colorCode: String,
        override val isSelected: Boolean = false,
        override val schoolId: String
    ) : InventoryItem()

    /**
     * A Pupil points to its class through schoolClassId and schoolClassName, and has no itemType
     * or purchasedFeatureType.
     */
    data class Pupil(
        override val id: String,
        val name: String,
        val schoolClassName: String,
        val colorCode: String,
        val hasUnreadMessages: Boolean,
        val schoolClassPictureUrl: String,
        val isActive: Boolean,
        val schoolClassId: String,
        var listSchoolProhibitedProperties: List<SchoolProperties>? = null,
        override val isSelected: Boolean = false,
        override val schoolId: String,
        val organizationParticipantsType: OrganizationParticipantsType?
    ) : InventoryItem()
}

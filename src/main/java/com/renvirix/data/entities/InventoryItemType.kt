/*
 * The inventory entry kinds, each with its backend string.
 */
package com.renvirix.data.entities

enum class InventoryItemType(val value: String) {
    SCHOOL("School"),
    CLASS("Class"),
    PUPIL("Pupil"),
    HOLDER_ORGANIZATION("HolderOrganization");

    companion object {
        /**
         * Case-sensitive; null or unmatched, such as "school", gives SCHOOL.
         */
        operator fun get(value: String?): InventoryItemType =
            values().firstOrNull { it.value == value } ?: SCHOOL
    }
}

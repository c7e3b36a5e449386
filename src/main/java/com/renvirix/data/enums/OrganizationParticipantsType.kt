/*
 * Maps a class's member kind from its backend text, ignoring case; unknown or null text falls back
 * to PARENTS_OF_CHILDREN.
 */
package com.renvirix.data.enums

/**
 * Who the members of a class are.
 */
enum class OrganizationParticipantsType(val value: String) {
    PARENTS_OF_CHILDREN("parentsOfChildren"),
    PARTICIPANTS("participants");

    companion object {
        fun get(value: String?): OrganizationParticipantsType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: PARENTS_OF_CHILDREN
    }
}

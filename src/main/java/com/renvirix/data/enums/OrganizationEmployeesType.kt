package com.renvirix.data.enums

/**
 * Who the staff of an organization are.
 */
enum class OrganizationEmployeesType(val value: String) {
    TEACHERS("teachers"),
    EMPLOYEES("employees");

    companion object {
        fun get(value: String?): OrganizationEmployeesType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: TEACHERS
    }
}

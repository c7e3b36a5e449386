package com.renvirix.data.enums

/**
 * Who the staff of an organization are.
 */
enum class OrganizationEmployeesType {
    TEACHERS,
    EMPLOYEES
}

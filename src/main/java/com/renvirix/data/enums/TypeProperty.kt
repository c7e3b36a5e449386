package com.renvirix.data.enums

/**
 * Groups of school modules, by where the app shows them.
 */
enum class TypeProperty {
    VIDEO,
    CLASS_LIST,
    BOTTOM_NAVIGATION,
    CONSULTATION_DAY,
    TEAM,
    FOX_PAY,
    NULL
}

/*
 * Maps each school module to a string moduleKey and to a TypeProperty group. Four modules share
 * CLASS_LIST: timetable, news, createClassesByTeachers and classRegister. Six share
 * BOTTOM_NAVIGATION: messages, foxServices, foxDrive.portfolio, foxDrive, checklists and
 * openConversations. Video calls, consultation day, team and foxPay each have their own group.
 * EMPTY pairs a blank key with TypeProperty.NULL.
 */
package com.renvirix.data.enums

enum class SchoolPropertiesType(val moduleKey: String, val typeProperty: TypeProperty) {
    VIDEO_CALLS(
        moduleKey = "videoCalls",
        typeProperty = TypeProperty.VIDEO
    ),
    TIMETABLE("timetable", typeProperty = TypeProperty.CLASS_LIST),
    NEWS(
        moduleKey = "news",
        typeProperty = TypeProperty.CLASS_LIST
    ),
    MESSAGES(
        moduleKey = "messages",
        typeProperty = TypeProperty.BOTTOM_NAVIGATION
    ),
    FOX_SERVICES(
        moduleKey = "foxServices",
        typeProperty = TypeProperty.BOTTOM_NAVIGATION
    ),
    FOX_DRIVE_PORTFOLIO(
        moduleKey = "foxDrive.portfolio",
        typeProperty = TypeProperty.BOTTOM_NAVIGATION
    ),
    FOX_DRIVE(
        moduleKey = "foxDrive",
        typeProperty = TypeProperty.BOTTOM_NAVIGATION
    ),
    CREATE_CLASSES_BY_TEACHERS(
        moduleKey = "createClassesByTeachers",
        typeProperty = TypeProperty.CLASS_LIST
    ),
    CONSULTATION_DAY(
        moduleKey = "consultationDay",
        typeProperty = TypeProperty.CONSULTATION_DAY
    ),
    CLASS_REGISTER(
        moduleKey = "classRegister",
        typeProperty = TypeProperty.CLASS_LIST
    ),
    /**
     * Keys do not always follow the constant name, such as "checklists" here and
     * "openConversations" below, so lookups must compare moduleKey.
     */
    CHECKLIST(
        moduleKey = "checklists",
        typeProperty = TypeProperty.BOTTOM_NAVIGATION
    ),
    CONVERSATIONS(
        moduleKey = "openConversations",
        typeProperty = TypeProperty.BOTTOM_NAVIGATION
    ),
    TEAM(
        moduleKey = "team",
        typeProperty = TypeProperty.TEAM
    ),
    FOX_PAY(
        moduleKey = "foxPay",
        typeProperty = TypeProperty.FOX_PAY
    ),
    EMPTY(
        moduleKey = "",
        typeProperty = TypeProperty.NULL
    )
}

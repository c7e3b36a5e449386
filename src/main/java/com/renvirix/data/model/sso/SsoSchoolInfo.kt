/*
 * Turns the flat SsoSchool record into one of two typed variants. Only the Untis variant keeps the
 * server, so converting to Univention drops it.
 */
package com.renvirix.data.model.sso

/**
 * A school found for single sign-on.
 */
sealed class SsoSchoolInfo {
    abstract val id: String
    abstract val name: String

    data class UniventionSchoolInfo(override val id: String, override val name: String) : SsoSchoolInfo()

    data class UntisSchoolInfo(override val id: String, override val name: String, val server: String) : SsoSchoolInfo()
}

data class SsoSchool(val id: String = "", val name: String = "", val server: String = "")

fun SsoSchool.toUniventionSchoolInfo() = SsoSchoolInfo.UniventionSchoolInfo(id, name)

fun SsoSchool.toUntisSchoolInfo() = SsoSchoolInfo.UntisSchoolInfo(id, name, server)

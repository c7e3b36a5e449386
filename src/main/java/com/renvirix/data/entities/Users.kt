/*
 * A user record; actorType defaults to PARENT, and userRole may be null.
 */
package com.renvirix.data.entities

import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.UserType

data class Users(
    val id: String = "",
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val language: String? = null,
    val actorType: UserType = UserType.PARENT,
    val userRole: UserRole? = null,
    val isParentOrders: Boolean = false
) {
    /**
     * True only when the id is empty, as in a default-built instance.
     */
    fun isEmpty(): Boolean = id.isEmpty()

    /**
     * Wraps roleType, which defaults to RoleType.DEFAULT.
     */
    data class UserRole(val roleType: RoleType = RoleType.DEFAULT)
}

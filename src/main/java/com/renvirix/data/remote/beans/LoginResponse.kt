package com.renvirix.data.remote.beans

import com.renvirix.data.entities.Users
import com.renvirix.data.enums.RoleType

/**
 * The backend's answer to a login or token check: the user and an auth token per role.
 */
data class LoginResponse(
    val user: Users = Users(),
    val tokens: Map<RoleType, String> = emptyMap()
)

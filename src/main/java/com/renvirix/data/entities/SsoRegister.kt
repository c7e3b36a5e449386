/*
 * Holds an ssoToken with optional email and names, all defaulted.
 */
package com.renvirix.data.entities

data class SsoRegister(
    val ssoToken: String = "",
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)

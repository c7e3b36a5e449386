/*
 * Holds a url and token; both defaulted for no-argument construction.
 */
package com.renvirix.data.entities

data class LoginUntis(val url: String = "", val token: String = "")

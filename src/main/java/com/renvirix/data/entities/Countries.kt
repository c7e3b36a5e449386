/*
 * A country's id and name; defaults allow no-argument construction.
 */
package com.renvirix.data.entities

data class Countries(val id: String = "", val name: String = "")

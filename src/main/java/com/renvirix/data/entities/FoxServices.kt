package com.renvirix.data.entities

/**
 * A service offered to a school, under a category of Constants.ServicesCategoryKey.
 */
data class FoxServices(val id: String = "", val categoryKey: String? = null, val name: String? = null)

package com.renvirix.data.entities

/**
 * Regions whose classes have no portfolio deal (their value as the backend names a class's region).
 */
enum class RegionType(val value: String) {
    NO_DEAL("NoDeal"),
    NO_KIGA_DEAL("NoKigaDeal"),
    NO_MS_DEAL("NoMsDeal"),
    NO_TBE_DEAL("NoTbeDeal")
}

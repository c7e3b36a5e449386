package com.renvirix.data.enums

/**
 * The plan of a school or class.
 */
enum class PurchasedFeatureType(val value: String) {
    BASIC("basic"),
    DEMO("demo"),
    PLUS("plus"),
    MAX("max");

    companion object {
        fun get(value: String?): PurchasedFeatureType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: BASIC
    }
}

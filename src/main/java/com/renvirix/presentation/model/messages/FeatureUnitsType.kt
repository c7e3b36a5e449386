package com.renvirix.presentation.model.messages

/**
 * Features that are counted in units at the backend.
 */
enum class FeatureUnitsType(val value: String) {
    VIDEO_CALL("videoCall")
}

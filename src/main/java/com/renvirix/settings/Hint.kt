package com.renvirix.settings

/**
 * The one-time hints whose "shown" flag is stored in the settings.
 */
enum class Hint {
    FAB,
    TABS_CLASS,
    BOTTOM_NAVIGATION,
    CONVERSATIONS,
    MORE_FEATURES
}

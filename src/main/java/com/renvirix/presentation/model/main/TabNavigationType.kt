/*
 * Describes which bottom tabs each screen variant shows: every flag defaults to enabled, and each
 * object turns off only the tabs it names.
 */
package com.renvirix.presentation.model.main

sealed class TabNavigationType(
    val portfolioEnabled: Boolean = true,
    val foxDriveEnabled: Boolean = true,
    val messagesEnabled: Boolean = true,
    val checklistsEnabled: Boolean = true,
    val classEnabled: Boolean = true,
    val classRegisterEnabled: Boolean = true,
    val moreFeaturesEnabled: Boolean = true,
    val conversationsEnabled: Boolean = true
) {
    /**
     * Keeps all eight defaults, so every tab is shown.
     */
    object Class: TabNavigationType()
    object ChildClass: TabNavigationType(
        classRegisterEnabled = false,
        checklistsEnabled = false
    )
    /**
     * Leaves only Fox Drive and conversations enabled.
     */
    object HolderOrganization: TabNavigationType(
        portfolioEnabled = false,
        messagesEnabled = false,
        classEnabled = false,
        classRegisterEnabled = false,
        checklistsEnabled = false,
        moreFeaturesEnabled = false
    )
    /**
     * Same as HolderOrganization except that more features stays enabled, so three tabs remain.
     */
    object TeamClass: TabNavigationType(
        portfolioEnabled = false,
        messagesEnabled = false,
        classEnabled = false,
        classRegisterEnabled = false,
        checklistsEnabled = false
    )
}

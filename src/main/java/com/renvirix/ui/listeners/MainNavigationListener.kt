package com.renvirix.ui.listeners

/**
 * A screen that goes on to a class or child chosen in the inventory.
 */
interface MainNavigationListener {
    fun onNavigate(classId: String?, pupilId: String?, inventoryId: String?, hasUnreadMessages: Boolean)
}

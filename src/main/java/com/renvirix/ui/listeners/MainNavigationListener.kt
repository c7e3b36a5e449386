package com.renvirix.ui.listeners

/**
 * The screen that shows the class or child chosen in the inventory.
 */
interface MainNavigationListener {
    fun onNavigate(classId: String?, pupilId: String?, inventoryId: String?, hasUnreadMessages: Boolean)
}

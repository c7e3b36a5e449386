package com.renvirix.data.entities

/**
 * A tab of the main screen's bottom bar; the class tab also names its sub-tab.
 */
sealed class Tab {

    data class MainClass(val tab: MainClassTab = MainClassTab.MESSAGES_TAB) : Tab()

    object Conversations : Tab()

    object FoxServices : Tab()

    enum class MainClassTab { MESSAGES_TAB, FOX_DRIVE_TAB, PORTFOLIO_TAB, CHECK_LIST_TAB, CLASS_TAB, CLASS_REGISTER_TAB }

    /**
     * The key stored as the last visited screen.
     */
    fun getTabKey(): String = (this as? MainClass)?.tab?.name ?: javaClass.simpleName

    companion object {
        fun fromString(key: String?): Tab? = MainClassTab.values().firstOrNull { it.name == key }?.let { MainClass(it) }
    }
}

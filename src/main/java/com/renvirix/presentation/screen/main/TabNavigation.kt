/*
 * Defines the slot contract for tab toolbars and the two checks on a navigation kind paired with
 * the school's switched-off modules, which decide whether the conversations and more-features tabs
 * show.
 */
package com.renvirix.presentation.screen.main

import android.widget.FrameLayout
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.presentation.model.main.TabNavigationType

/**
 * The screen that gives the tab fragments a slot for their toolbar.
 */
interface MainToolbarProvider {
    fun provideToolbarPlaceholder(): FrameLayout
}

fun Pair<TabNavigationType, List<SchoolPropertiesType>>.isConversationsEnabled(): Boolean =
    first.conversationsEnabled && SchoolPropertiesType.CONVERSATIONS !in second

fun Pair<TabNavigationType, List<SchoolPropertiesType>>.isMoreFeaturesEnabled(): Boolean =
    first.moreFeaturesEnabled && SchoolPropertiesType.FOX_SERVICES !in second

package com.renvirix.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

/**
 * The main screen's bottom bar; it always shows the labels of its tabs.
 */
class CustomBottomNavigation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BottomNavigationView(context, attrs) {

    init {
        labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
    }
}

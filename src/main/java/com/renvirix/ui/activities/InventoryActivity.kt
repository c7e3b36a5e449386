package com.renvirix.ui.activities

import android.os.Bundle
import androidx.fragment.app.commit
import com.renvirix.presentation.screen.inventory.InventoryFragment
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.ui.listeners.MainNavigationListener

/**
 * The choice of a school's class or a child after login; the chosen one opens in the main screen.
 */
open class InventoryActivity : BaseActivity(), MainNavigationListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.commit { add(android.R.id.content, InventoryFragment.newInstance(), InventoryFragment.TAG) }
        }
    }

    override fun onNavigate(classId: String?, pupilId: String?, inventoryId: String?, hasUnreadMessages: Boolean) {
        startActivity(MainActivity.newIntent(this))
        finish()
    }
}

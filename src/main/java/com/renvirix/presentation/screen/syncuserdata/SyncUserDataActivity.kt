package com.renvirix.presentation.screen.syncuserdata

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.renvirix.domain.inventory.GetInventoriesUseCase
import com.renvirix.ui.activities.BaseActivity
import com.renvirix.ui.activities.InventoryActivity_
import org.koin.android.ext.android.inject

/**
 * Shown when the backend refuses the current school: reloads the user's classes and children from
 * the backend, then lets the user choose again.
 */
class SyncUserDataActivity : BaseActivity() {

    private val getInventoriesUseCase: GetInventoriesUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        getInventoriesUseCase(lifecycleScope, GetInventoriesUseCase.Params(withSync = true)) {
            InventoryActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).start()
            finish()
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, SyncUserDataActivity::class.java)
    }
}

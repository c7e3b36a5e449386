package com.renvirix.presentation.screen.userprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.common.GetCurrentUserFlowUseCase
import com.renvirix.ui.activities.LocalizationActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The signed-in user's name and email, with a button to close.
 */
class UserProfileActivity : LocalizationActivity(R.layout.activity_user_profile) {

    private val getCurrentUserFlowUseCase: GetCurrentUserFlowUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
        lifecycleScope.launch {
            val user = getCurrentUserFlowUseCase(GetCurrentUserFlowUseCase.Params()).first()
            findViewById<TextView>(R.id.tv_name).text = listOfNotNull(user.firstName, user.lastName).joinToString(" ")
            findViewById<TextView>(R.id.tv_email).text = user.email
        }
    }

    companion object {
        fun getInstance(activity: Activity) = Intent(activity, UserProfileActivity::class.java)
    }
}

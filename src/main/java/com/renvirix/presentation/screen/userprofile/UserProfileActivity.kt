/*
 * Shows the current user's name and email and wires three account actions. The user is read once,
 * from the first value of the current-user flow. The support-code and delete buttons each launch a
 * use case and write its outcome, or message()'s error text, into their own status TextView.
 * Logout records a tracking event and then calls onLogoutRequest.
 */
package com.renvirix.presentation.screen.userprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.common.GetCurrentUserFlowUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.user.GetSupportLoginCodeUseCase
import com.renvirix.domain.user.RequestDeleteAccountUseCase
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.activities.BaseActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The signed-in user's name and email, and the account's jobs: a login code for the support, a
 * request to delete the account, and log out.
 */
class UserProfileActivity : BaseActivity(R.layout.activity_user_profile) {

    private val getCurrentUserFlowUseCase: GetCurrentUserFlowUseCase by inject()
    private val getSupportLoginCodeUseCase: GetSupportLoginCodeUseCase by inject()
    private val requestDeleteAccountUseCase: RequestDeleteAccountUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
        lifecycleScope.launch {
            // first() takes one value and stops collecting, so later changes to the user are not
            // shown while the screen is open.
            val user = getCurrentUserFlowUseCase(GetCurrentUserFlowUseCase.Params()).first()
            // Null name parts are dropped; only a first name "Kim" gives "Kim" with no trailing
            // space.
            findViewById<TextView>(R.id.tv_name).text = listOfNotNull(user.firstName, user.lastName).joinToString(" ")
            findViewById<TextView>(R.id.tv_email).text = user.email
        }
        val supportCode = findViewById<TextView>(R.id.tv_support_code)
        findViewById<TextView>(R.id.btn_support_code).setOnClickListener {
            // Tracked on every tap, before the request is made and whatever its outcome.
            trackingClient.trackEvent(TrackingEvent.Action.GenerateSupportCode)
            lifecycleScope.launch {
                supportCode.text = when (val result = getSupportLoginCodeUseCase(GetSupportLoginCodeUseCase.Params())) {
                    is Result.Success -> getString(R.string.support_code, result.value)
                    else -> message(result)
                }
            }
        }
        val deleteStatus = findViewById<TextView>(R.id.tv_delete_status)
        findViewById<TextView>(R.id.btn_delete_account).setOnClickListener {
            // The email is read from tv_email, meaning what the load in onCreate displayed. Only
            // the reason is trimmed; the password is sent exactly as typed.
            val params = RequestDeleteAccountUseCase.Params(
                findViewById<TextView>(R.id.tv_email).text.toString(),
                findViewById<EditText>(R.id.et_delete_password).text.toString(),
                findViewById<EditText>(R.id.et_delete_reason).text.toString().trim()
            )
            lifecycleScope.launch {
                deleteStatus.text = when (val result = requestDeleteAccountUseCase(params)) {
                    is Result.Success -> getString(if (result.value) R.string.delete_account_scheduled else R.string.server_error_message)
                    else -> message(result)
                }
            }
        }
        findViewById<TextView>(R.id.btn_logout).setOnClickListener {
            trackingClient.trackEvent(TrackingEvent.Action.Logout)
            onLogoutRequest(false)
        }
    }

    /**
     * Only a MobileServiceError with a non-null errorMsg shows the server's text; every other
     * result shows the generic message.
     */
    private fun message(failure: Result<*>) =
        (failure as? Result.Failure.MobileServiceError)?.errorMsg ?: getString(R.string.server_error_message)

    companion object {
        fun getInstance(activity: Activity) = Intent(activity, UserProfileActivity::class.java)
    }
}

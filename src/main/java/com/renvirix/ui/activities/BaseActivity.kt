package com.renvirix.ui.activities

import android.content.Intent
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.events.UnauthorizedErrorEvent
import com.renvirix.domain.user.ClearUserInfoUseCase
import com.renvirix.tracking.TrackingClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Base of the app's screens: registers its EventBus subscribers while started, and logs out when
 * the backend refuses the session.
 */
abstract class BaseActivity(@LayoutRes layoutId: Int = 0) : LocalizationActivity(layoutId) {

    val trackingClient: TrackingClient by inject()
    private val clearUserInfoUseCase: ClearUserInfoUseCase by inject()

    override fun onStart() {
        super.onStart()
        SchoolFoxApplication.getEventBus().register(this)
    }

    override fun onStop() {
        SchoolFoxApplication.getEventBus().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnauthorized(event: UnauthorizedErrorEvent) = onLogoutRequest(true)

    /**
     * Clears the session and the local data, then shows the login screen.
     */
    fun onLogoutRequest(isSessionExpired: Boolean) {
        clearUserInfoUseCase(lifecycleScope, ClearUserInfoUseCase.Params()) {
            LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).start()
            finish()
        }
    }
}

package com.renvirix.presentation.base.fragment

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.tracking.TrackingClient
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/**
 * Base of the app's fragments: the tracking client, and while started the EventBus registration of
 * a fragment that has @Subscribe methods.
 */
abstract class BaseFragment(@LayoutRes layoutRes: Int = 0) : Fragment(layoutRes) {

    val trackingClient: TrackingClient by inject()

    override fun onStart() {
        super.onStart()
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) SchoolFoxApplication.getEventBus().register(this)
    }

    override fun onStop() {
        SchoolFoxApplication.getEventBus().unregister(this)
        super.onStop()
    }
}

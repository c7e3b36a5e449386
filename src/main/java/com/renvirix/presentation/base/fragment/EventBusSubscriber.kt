package com.renvirix.presentation.base.fragment

import com.renvirix.app.SchoolFoxApplication
import org.greenrobot.eventbus.Subscribe

/**
 * Registers a screen with the EventBus when it has @Subscribe methods.
 */
internal fun registerSubscriber(subscriber: Any) {
    if (subscriber.javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
        SchoolFoxApplication.getEventBus().register(subscriber)
    }
}

internal fun unregisterSubscriber(subscriber: Any) = SchoolFoxApplication.getEventBus().unregister(subscriber)

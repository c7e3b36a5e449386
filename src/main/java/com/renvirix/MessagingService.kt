/*
 * Handles Firebase messaging callbacks: the data map of each incoming message goes to the injected
 * NotificationHelper, and a new token may be forwarded for registration.
 */
package com.renvirix

import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.helpers.NotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

class MessagingService : FirebaseMessagingService() {

    private val notificationHelper: NotificationHelper by inject()

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        if (applicationContext == null) return
        // A token that arrives while Google Play services are unavailable or the app is in the
        // background is not forwarded here.
        if (NotificationServiceUtils.isAvailableNotificationService(applicationContext) && SchoolFoxApplication.isForeground())
            RegistrationPushesService_.intent(applicationContext).extra(RegistrationPushesService.EXTRA_NEW_TOKEN, token).start()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        notificationHelper.handleMessage(remoteMessage.data)
    }

}

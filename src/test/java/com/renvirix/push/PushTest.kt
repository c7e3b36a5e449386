package com.renvirix.push

import android.app.NotificationManager
import com.renvirix.AppTest
import com.renvirix.data.helpers.NotificationHelper
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.di.NOTIFICATION_CHANNEL_ID
import com.renvirix.domain.model.Result
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.renvirix.presentation.model.main.PushIntent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    @Test
    fun pushPostsNotificationThatOpensItsTarget() {
        koin<NotificationHelper>().handleMessage(
            mapOf("notificationType" to "EVENT", "topic" to "Trip", "classId" to "class-1", "forActorType" to "parent")
        )

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(NOTIFICATION_CHANNEL_ID, notification.channelId)
        val push = shadowOf(notification.contentIntent).savedIntent.getParcelableExtra<PushIntent>("PUSH_DATA")
        assertEquals("class-1", push!!.classId)
    }

    @Test
    fun conversationPushIsTitledWithTheSenderAndTheTopic() {
        login()
        koin<NotificationHelper>().handleMessage(
            mapOf("notificationType" to "PUSH_NEW_CONVERSATION_MESSAGE", "param1" to "Paul Meyer", "param2" to "Sports day", "param3" to "school-1")
        )

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Paul Meyer has written in the conversation Sports day", shadowOf(notification).contentTitle)
    }

    @Test
    fun unreadNewsFlagComesFromTheBackend() = runBlocking {
        login()

        assertTrue(koin<UpdateUnreadDataUseCase>()(UpdateUnreadDataUseCase.Params()) is Result.Success)
        assertTrue(koin<SettingsRepository>().hasNewsUnreadData.first())
    }
}

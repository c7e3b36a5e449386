/*
 * Exercises push handling: token registration, notifications built from data messages, and the
 * PushIntent each notification hands to MainActivity. receive() wraps a data-only map in a
 * RemoteMessage and passes it to a freshly created MessagingService. Notification.push() reads the
 * PushIntent back from the saved intent of the notification's PendingIntent. Token registration
 * runs in its own service, which the app only records as started. runRegistration therefore takes
 * that recorded intent and runs the service by hand, and registered() checks the backend's
 * pushRegistrations for the token and user pair.
 */
package com.renvirix.push

import android.app.Notification
import android.app.NotificationManager
import android.widget.EditText
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.renvirix.MessagingService
import com.renvirix.R
import com.renvirix.RegistrationPushesService_
import com.renvirix.data.entities.Pupil
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.source.messages.local.MessagesLocalDataSource
import com.renvirix.data.helpers.NotificationHelper
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.di.NOTIFICATION_CHANNEL_ID
import com.renvirix.domain.auth.GetFcmTokenFlowUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.renvirix.main.MainTest
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.ui.activities.LoginActivity_
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : MainTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call builds and creates a new service instance.
     */
    private fun messaging() = Robolectric.buildService(MessagingService::class.java).create().get()

    private fun receive(data: Map<String, String>) =
        messaging().onMessageReceived(RemoteMessage.Builder("app").setData(data).build())

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The !! fails the test when a notification carries no "PUSH_DATA" extra.
     */
    private fun Notification.push() = shadowOf(contentIntent).savedIntent.getParcelableExtra<PushIntent>("PUSH_DATA")!!

    /** Runs the token registration that the app started. */
    private fun runRegistration() {
        // nextStartedService consumes the recorded intent, so each registration run needs a new
        // start from the app.
        val intent = shadowOf(app).nextStartedService
        assertEquals(RegistrationPushesService_::class.java.name, intent.component?.className)
        // The service is started with flags 0 and start id 1.
        Robolectric.buildService(RegistrationPushesService_::class.java, intent).create().startCommand(0, 1)
    }

    private fun registered(token: String, userId: String) =
        synchronized(backend) { backend.collection("pushRegistrations").any { it.asJsonObject.let { r -> r["token"].asString == token && r["userId"].asString == userId } } }

    @Test
    fun aTokenFromTheForegroundIsKeptAndRegisteredOnceLoggedIn() {
        val login = Robolectric.buildActivity(LoginActivity_::class.java).setup().get()
        // The token arrives while no one is logged in.
        messaging().onNewToken("token-1")
        runRegistration()
        waitUntil { synchronized(backend) { "POST api/Push/register" in backend.requests } }
        // The token is also stored: the flow's first value returns it.
        assertEquals("token-1", runBlocking { koin<GetFcmTokenFlowUseCase>()(GetFcmTokenFlowUseCase.Params()).first() })

        login.findViewById<EditText>(R.id.et_email).setText("parent@example.com")
        login.findViewById<EditText>(R.id.et_password).setText("secret12")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        waitUntil { login.isFinishing }
        // Logging in starts a second registration, which binds the same token to the parent's user
        // id.
        runRegistration()
        waitUntil { registered("token-1", "user-parent") }
    }

    @Test
    fun aStartWithASessionStoresThePupilsThatATeachersPushWithoutClassLooksUp() {
        ownWorkManager()
        login()
        Robolectric.buildActivity(LoginActivity_::class.java).setup()
        val store = koin<PersistenceFacade>()
        // Starting LoginActivity_ with a session loads the pupils into the store. The wait is
        // given 10000 instead of the default.
        waitUntil(10000) { store.get("pupil", "pupil-2", Pupil::class.java) != null }
        assertEquals("class-1", store.get("pupil", "pupil-1", Pupil::class.java)!!.classId)

        // This teacher push names a pupil but no class.
        receive(mapOf("notificationType" to "EVENT", "pupilId" to "pupil-2", "forActorType" to "teacher"))
        waitUntil { notifications().isNotEmpty() }
        assertEquals("class-2", notifications().single().push().classId)
        // No GET request under api/Pupils/ was made, so the class came from the stored pupil.
        assertTrue(synchronized(backend) { backend.requests.none { it.startsWith("GET api/Pupils/") } })
    }

    @Test
    fun aNewMessagePushSyncsItIntoTheStoredListAndItsNotificationOpensIt() {
        ownWorkManager()
        login()
        synchronized(backend) {
            // The message is added under the backend lock because the app may be reading messages
            // at the same time.
            backend.collection("messages").add(JsonObject().apply {
                listOf("id" to "message-new", "classId" to "class-1", "messageType" to "Undefined", "topic" to "Late bus", "content" to "It comes at nine.",
                    "senderId" to "user-principal", "recipientsType" to "All", "createdAt" to "2026-06-01T08:00:00Z").forEach { (k, v) -> addProperty(k, v) }
            })
        }

        receive(mapOf("notificationType" to "NEW_MESSAGE", "messageId" to "message-new", "classId" to "class-1", "forActorType" to "teacher"))

        val stored = MessagesLocalDataSource(koin())
        // The stored list queried for class-1 and TO_DO must come to include the pushed message.
        waitUntil(10000) { stored.getMessages(listOf("class-1", null, "TO_DO", "NONE"), 1)?.any { it.topic == "Late bus" } == true }
        assertEquals("Late bus", stored.getMessage("message-new")!!.topic)
        assertEquals("message-new", notifications().single().push().messageItemParams!!.messageId)
    }

    @Test
    fun aMeetingPushOpensTheClassMessagesAndASilentOneShowsNothing() {
        val meeting = mapOf(
            "notificationType" to "PARENT_TEACHER_MEETING", "param1" to "Tessa Berg", "param2" to "12 March",
            "param3" to "created", "classId" to "class-1", "pupilId" to "pupil-1", "forActorType" to "parent"
        )
        // With "silent" set to "true", the same push must post nothing.
        receive(meeting + ("silent" to "true"))
        assertTrue(notifications().isEmpty())

        receive(meeting)
        val notification = notifications().single()
        assertEquals(NOTIFICATION_CHANNEL_ID, notification.channelId)
        // The text puts param1 before "has booked a meeting for you on" and param2 after it.
        assertEquals("Tessa Berg has booked a meeting for you on 12 March", notification.extras.getString(Notification.EXTRA_TEXT))
        val push = notification.push()
        // Message id "-1" is the value MessagesTest routes to the events tab.
        assertEquals("-1", push.messageItemParams!!.messageId)

        val main = openMain("parent@example.com", pupilId = "pupil-1", push = push)
        waitUntil { main.tabs().getTabAt(main.tabs().selectedTabPosition)?.text == "Messages" }
    }

    @Test
    fun conversationPushIsTitledWithTheSenderAndTheTopic() {
        login()
        // This calls NotificationHelper directly and skips the service.
        koin<NotificationHelper>().handleMessage(
            mapOf("notificationType" to "PUSH_NEW_CONVERSATION_MESSAGE", "param1" to "Paul Meyer", "param2" to "Sports day", "param3" to "school-1")
        )

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        // The title joins param1 and param2. param3 does not appear in it.
        assertEquals("Paul Meyer has written in the conversation Sports day", shadowOf(notification).contentTitle)
    }

    @Test
    fun unreadNewsFlagComesFromTheBackend() = runBlocking {
        login()

        assertTrue(koin<UpdateUnreadDataUseCase>()(UpdateUnreadDataUseCase.Params()) is Result.Success)
        // A successful update must leave hasNewsUnreadData set to true.
        assertTrue(koin<SettingsRepository>().hasNewsUnreadData.first())
    }
}

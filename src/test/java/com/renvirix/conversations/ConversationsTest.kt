package com.renvirix.conversations

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.presentation.screen.syncuserdata.SyncUserDataActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

class ConversationsTest : AppTest() {

    private fun openList(email: String = "teacher@example.com", schoolId: String = "school-1", classId: String = "class-1"): ConversationsHostActivity {
        runBlocking { koin<LoginUseCase>()(LoginUseCase.Params(email, "secret12")) }
        koin<SettingsRepository>().apply {
            setActiveRole(if (email.startsWith("teacher")) RoleType.TEACHER else RoleType.PARENT)
            setCurrentSchoolId(schoolId)
            setCurrentClassId(classId)
            setCurrentInventoryId(classId)
        }
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        return Robolectric.buildActivity(ConversationsHostActivity::class.java).setup().get()
    }

    private val ConversationsHostActivity.list: RecyclerView get() = findViewById(R.id.rv_conversations)

    private fun ConversationsHostActivity.row(position: Int): View? = list.findViewHolderForAdapterPosition(position)?.itemView

    private fun View?.topic() = this?.findViewById<TextView>(R.id.tv_topic)?.text.toString()

    @Test
    fun listShowsTheSeededConversationsInTheBackendsOrderWithUnreadMarks() {
        val screen = openList()
        waitUntil { screen.row(3) != null }

        val topics = listOf("Class trip to the zoo", "Maths homework", "Parents' evening", "Sports day")
        assertEquals(topics, topics.indices.map { screen.row(it).topic() })
        val unread = topics.indices.map { screen.row(it)!!.findViewById<View>(R.id.v_unread).visibility == View.VISIBLE }
        assertEquals(listOf(false, true, false, false), unread)
    }

    @Test
    fun scrollingPastPageOneLoadsPageTwo() {
        val screen = openList()
        waitUntil { screen.list.adapter?.itemCount == 10 }

        waitUntil {
            screen.list.scrollBy(0, 1000)
            screen.list.adapter?.itemCount == 12
        }
    }

    @Test
    fun pinningMovesAConversationToTheTop() {
        val screen = openList()
        // the tab syncs twice as it opens (no school yet, then the school), two pages each: let both land
        waitUntil { backend.requests.count { it == "GET api/conversations" } == 4 && screen.row(3) != null }
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()

        screen.row(3)!!.findViewById<View>(R.id.iv_pin).performClick()

        waitUntil { screen.row(0).topic() == "Sports day" }
        val member = backend.find("conversations", "id", "conv-4")!!.getAsJsonArray("members")[0].asJsonObject
        waitUntil { member.get("pinned")?.asBoolean == true }
    }

    @Test
    fun tappingAConversationOpensItsChat() {
        val screen = openList()
        waitUntil { screen.row(1) != null }

        screen.row(1)!!.performClick()

        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(ChatConversationActivity::class.java.name, intent.component?.className)
        assertEquals("conv-2", intent.getStringExtra("CONVERSATION_ID_ARG"))
        val chat = Robolectric.buildActivity(ChatConversationActivity::class.java, intent).setup().get()
        val messages = chat.findViewById<RecyclerView>(R.id.rv_messages)
        waitUntil {
            messages.children.mapNotNull { it.findViewById<TextView>(R.id.re_message)?.text?.toString() }.toList() ==
                listOf("Hello, a note about: maths homework.", "Could we talk about this tomorrow?")
        }
        assertEquals("Maths homework", chat.findViewById<TextView>(R.id.tv_topic).text)
    }

    @Test
    fun dismissedBannerStaysHiddenAfterAReload() {
        val screen = openList()
        val banner = screen.findViewById<View>(R.id.cv_banner)
        waitUntil { banner.visibility == View.VISIBLE }

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the debounce of single clicks
        screen.findViewById<View>(R.id.iv_close).performClick()
        waitUntil { banner.visibility == View.GONE }

        val reopened = Robolectric.buildActivity(ConversationsHostActivity::class.java).setup().get()
        waitUntil { reopened.list.adapter?.itemCount == 10 }
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.cv_banner).visibility)
    }

    @Test
    fun aSchoolTheBackendRefusesSendsTheUserToResync() {
        val screen = openList("parent@example.com", "school-2", "pupil-1")

        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(SyncUserDataActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}

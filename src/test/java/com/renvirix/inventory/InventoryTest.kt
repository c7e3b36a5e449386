/*
 * Runs InventoryActivity_ against the backend. open() goes online, logs in, builds the screen and
 * waits until the adapter holds items. Tests read row ids from the adapter and reach row views
 * through row(), which scrolls first. Clicks on rows and on school buttons start other screens,
 * which are read back through started() and often built themselves to check their texts. Other
 * tests change backend entries, some before open() and some after it, and wait for the list to
 * follow.
 */
package com.renvirix.inventory

import android.app.DownloadManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.google.gson.JsonParser
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.google.android.material.button.MaterialButton
import com.renvirix.presentation.adapter.inventories.InventoryItemsAdapter
import com.renvirix.presentation.screen.expiration.ExpirationActivity
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.schoolinfo.SchoolInfoActivity
import com.renvirix.ui.activities.FeatureOnlyForWebActivity_
import com.renvirix.ui.activities.InventoryActivity_
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class InventoryTest : AppTest() {

    private fun open(): InventoryActivity_ {
        online()
        login()
        // The list fills after setup, so the screen is returned only once the adapter's current
        // list is not empty.
        return Robolectric.buildActivity(InventoryActivity_::class.java).setup().get().also { activity ->
            waitUntil { activity.ids().isNotEmpty() }
        }
    }

    private fun InventoryActivity_.list() = findViewById<RecyclerView>(R.id.rv_inventory_list)

    /**
     * Ids come from the adapter's submitted list rather than from bound views, so rows off screen
     * count too. The cast fails the test if the adapter is of another type.
     */
    private fun InventoryActivity_.ids() = (list().adapter as InventoryItemsAdapter).currentList.map { it.id }

    /** The row of an item, scrolled into view. */
    private fun InventoryActivity_.row(id: String): View {
        val position = ids().indexOf(id)
        list().scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        // RecyclerView binds only rows in its layout. Scrolling and then idling the main looper
        // lets layout run, so the view holder exists; otherwise the !! fails the test.
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * peek does not consume the intent, so started() can be called repeatedly and return the same
     * one, for example once to wait and once to assert.
     */
    private fun InventoryActivity_.started() = shadowOf(this).peekNextStartedActivity()

    @Test
    fun listShowsEachKindOfRowWithTheSchoolsModules() {
        val activity = open()

        // Nine rows in this fixed order. One id is formed as "placeHolder" followed by school-3's
        // id.
        assertEquals(
            listOf("holder-1", "school-2", "class-3", "school-3", "placeHolderschool-3", "school-1", "class-1", "class-2", "pupil-2"),
            activity.ids()
        )
        val kinds = activity.ids().indices.map { activity.list().adapter!!.getItemViewType(it) }.toSet()
        // The nine rows use five distinct view types.
        assertEquals(5, kinds.size)
        // The timetable button is shown or hidden per school: hidden on school-2, shown on
        // school-1.
        assertEquals(View.GONE, activity.row("school-2").findViewById<View>(R.id.btn_timetable).visibility)
        assertEquals(View.VISIBLE, activity.row("school-1").findViewById<View>(R.id.btn_timetable).visibility)
    }

    @Test
    fun openedClassIsStoredAndShownInTheMainScreen() {
        val activity = open()
        activity.row("class-1").performClick()
        waitUntil { activity.isFinishing }

        // Clicking a class row starts MainActivity and finishes the list. The class's id becomes
        // both the current inventory and the current class, and its school (school-1) becomes the
        // current school.
        assertEquals(MainActivity::class.java.name, activity.started().component?.className)
        val settings = koin<SettingsRepository>()
        runBlocking {
            assertEquals("class-1", settings.currentInventoryId.first())
            assertEquals("class-1", settings.currentClassId.first())
            assertEquals("school-1", settings.currentSchoolId.first())
        }
    }

    @Test
    fun classOfTheExpiredSchoolShowsTheExpirationScreenAndDoesNotOpen() {
        val activity = open()
        activity.row("class-3").performClick()
        waitUntil { activity.started() != null }

        assertEquals(ExpirationActivity::class.java.name, activity.started().component?.className)
        // The expired class starts the expiration screen, but the list stays open and the current
        // class remains empty. That screen's first text is the school's name.
        assertFalse(activity.isFinishing)
        assertEquals("", runBlocking { koin<SettingsRepository>().currentClassId.first() })
        val screen = Robolectric.buildActivity(ExpirationActivity::class.java, activity.started()).setup().get()
        val texts = screen.findViewById<LinearLayout>(R.id.ll_texts)
        assertEquals("Old Mill School", (texts.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun pullToRefreshShowsAClassAddedAtTheBackend() {
        val activity = open()
        // The backend collection is changed under its lock while the screen is live. class-4
        // belongs to school-3.
        synchronized(backend) {
            backend.collection("inventories").add(
                JsonParser.parseString(
                    """{"userId": "user-teacher", "id": "class-4", "name": "4D", "itemType": "Class", "schoolId": "school-3",
                    "schoolClassId": "class-4", "purchasedFeature": "plus", "purchasedUntil": "2099-12-31T00:00:00Z"}"""
                )
            )
        }
        // A pull reaches the screen's listener after an animation that nothing draws here: call that listener.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as OnRefreshListener).onRefresh()
        waitUntil { "class-4" in activity.ids() }

        // Indices 3 to 5 were school-3, placeHolderschool-3 and school-1 before. After the
        // refresh, class-4 sits between school-3 and school-1 and the placeholder is no longer
        // there.
        assertEquals(listOf("school-3", "class-4", "school-1"), activity.ids().subList(3, 6))
    }

    @Test
    fun newsButtonOpensTheSchoolsNews() {
        val activity = open()
        activity.row("school-1").findViewById<View>(R.id.btn_news).performClick()
        waitUntil { activity.started() != null }

        val news = Robolectric.buildActivity(SchoolInfoActivity::class.java, activity.started()).setup().get()
        val items = news.findViewById<LinearLayout>(R.id.ll_news)
        // The news items load after the screen is set up. The three views are the title, the body
        // and the attachment name.
        waitUntil { items.childCount == 3 }
        assertEquals(listOf("Sports day", "Sports day is on Friday, bring trainers.", "sports-day.pdf"),
            (0 until 3).map { (items.getChildAt(it) as TextView).text.toString() })
        // The attachment opens: its file is downloaded from the backend.
        items.getChildAt(2).performClick()
        val downloads = shadowOf(news.getSystemService(DownloadManager::class.java))
        waitUntil { downloads.requestCount == 1 }
        val request = shadowOf(downloads.getRequest(0))
        // The attachment is requested from the backend under the school, info item and file ids.
        assertEquals("http://localhost:8765/api/Files/SchoolInfoItem/school-1/info-1/file-1", request.uri.toString())
        // What the download manager stores: the file's bytes, fetched with the request's headers.
        val download = java.net.URL(request.uri.toString()).openConnection()
        // Each request header is a pair of name and value, copied onto the direct connection.
        request.requestHeaders.forEach { download.setRequestProperty(it.first, it.second) }
        assertEquals("%PDF-1.4\n% Sports day\n", download.getInputStream().readBytes().decodeToString())
    }

    @Test
    fun newsOfABasicSchoolOpensTheFeatureNotInPlanScreen() {
        // The flag is set before open(), so the first load of the list already sees school-3 as
        // basic.
        backend.find("inventories", "id", "school-3")!!.addProperty("isBasic", true)
        val activity = open()
        activity.row("school-3").findViewById<View>(R.id.btn_news).performClick()
        waitUntil { activity.started() != null }

        val screen = Robolectric.buildActivity(ExpirationActivity::class.java, activity.started()).setup().get()
        val texts = screen.findViewById<LinearLayout>(R.id.ll_texts)
        // The same expiration screen is reused, with feature_not_in_plan as its first text instead
        // of a school name.
        assertEquals(screen.getString(R.string.feature_not_in_plan), (texts.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun adminButtonNamesTheWebOnlyFeature() {
        val activity = open()
        activity.row("school-1").findViewById<View>(R.id.btn_admin).performClick()
        waitUntil { activity.started() != null }

        val screen = Robolectric.buildActivity(FeatureOnlyForWebActivity_::class.java, activity.started()).setup().get()
        // The admin button starts FeatureOnlyForWebActivity_, whose text names the feature.
        assertEquals("The school administration is available on the web.", screen.findViewById<TextView>(R.id.tv_feature).text.toString())
    }

    @Test
    fun schoolNewsShowsUnreadAfterTheUnreadDataUpdateOfAPush() {
        val activity = open()
        // Looked up again on each call, because the row's view holder can be rebound while the
        // list updates.
        fun news() = activity.row("school-3").findViewById<MaterialButton>(R.id.btn_news)
        // A null icon means no unread marker yet.
        assertNull(news().icon)
        synchronized(backend) { backend.find("inventories", "id", "school-3")!!.addProperty("hasUnreadNews", true) }
        // What a news push runs before anything else: the flag's write alone must mark the row.
        runBlocking { koin<UpdateUnreadDataUseCase>()(UpdateUnreadDataUseCase.Params()) }

        // The icon appears without a list refresh, once the use case has stored the unread data.
        waitUntil { news().icon != null }
    }
}

/*
 * Checks where browser links end up. A VIEW intent with the browsable category is resolved through
 * the package manager, and DeepLinksActivity is built with that intent. The test then reads the
 * screen it starts and the PushIntent extra it carries. Links covered: links with no session,
 * class, child, promo and portfolio links, an expired school, a path outside the filter, and share
 * links handed to the DownloadManager. Two tests go on to build MainActivity from the started
 * intent and wait for its stored state or views to follow the link.
 */
package com.renvirix.deeplinks

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.renvirix.R
import com.renvirix.AppTest
import com.google.android.material.tabs.TabLayout
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.common.SetInventoryIdsUseCase
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.screen.deepLinks.DeepLinksActivity
import com.renvirix.presentation.screen.expiration.ExpirationActivity
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LoginActivity_
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class DeepLinksTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun viewIntent(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)

    /** Opens the link as a browser hands it to the app (the manifest's intent filter picks the screen). */
    private fun launch(link: String): DeepLinksActivity {
        // The class name chosen by the manifest's intent filter is set on the intent. The !! fails
        // the test when no activity takes the link.
        val target = app.packageManager.resolveActivity(viewIntent(link), 0)!!.activityInfo.name
        return Robolectric.buildActivity(DeepLinksActivity::class.java, viewIntent(link).setClassName(app, target)).setup().get()
    }

    /** Opens the link and returns the screen that it starts. */
    private fun open(link: String): Intent {
        launch(link)
        // The screen is started only after the activity is set up, so the test waits. peek leaves
        // the intent queued, and the next line consumes it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Class name of the intent's explicit component, or null when the intent has none.
     */
    private val Intent.screen get() = component?.className

    /**
     * The PushIntent stored under "PUSH_DATA". The !! fails the test when the started screen got
     * no such extra.
     */
    private val Intent.push get() = getParcelableExtra<PushIntent>("PUSH_DATA")!!

    @Test
    fun anAppLinkWithoutASessionOpensTheLoginScreen() {
        assertEquals(LoginActivity_::class.java.name, open("https://school.example/app?classId=class-1").screen)
    }

    @Test
    fun aLinkToAClassTheUserHasOpensTheMainScreenOnIt() {
        login()
        val started = open("https://school.example/app?classId=class-2")

        assertEquals(MainActivity::class.java.name, started.screen)
        assertEquals("class-2", started.push.classId)
        // Starting MainActivity from that intent must store the link's class as the current
        // inventory, which is read from settings until it equals "class-2".
        Robolectric.buildActivity(MainActivity::class.java, started).setup()
        waitUntil { runBlocking { koin<SettingsRepository>().getCurrentInventoryId().first() } == "class-2" }
    }

    @Test
    fun aLinkToAChildTheUserLacksOpensTheInventory() {
        login()
        assertEquals(InventoryActivity_::class.java.name, open("https://school.example/app?classId=class-1&pupilId=pupil-1").screen)
    }

    @Test
    fun anAppLinkWithoutClassOrChildOpensTheHomeScreen() {
        login()
        assertEquals(MainActivity::class.java.name, open("https://school.example/app").screen)
    }

    @Test
    fun aPromoLinkOpensItsChild() {
        login("parent@example.com")
        val push = open("https://school.example/app?classId=class-1&pupilId=pupil-1&token=promo-7").push

        // The query parameter pupilId arrives as push.childId, next to classId and token.
        assertEquals(listOf("class-1", "pupil-1", "promo-7"), listOf(push.classId, push.childId, push.token))
    }

    @Test
    fun aPortfolioLinkOpensThePortfolioOnItsFolder() {
        // Puts pf-drawing inside pf-art, so that opening the folder lists drawing.png.
        // backend.find returns a Gson JsonObject that can be edited in place.
        backend.find("portfolioItems", "id", "pf-drawing")!!.addProperty("parentId", "pf-art")
        login("parent@example.com")
        // This link passes the child as childId rather than pupilId, and it still lands in
        // push.childId (pupil-1). folderId lands in portfolioParams.folderId.
        val started = open("https://school.example/app?classId=class-1&childId=pupil-1&folderId=pf-art&token=t-1")

        assertEquals(listOf("class-1", "pupil-1", "pf-art"), listOf(started.push.classId, started.push.childId, started.push.portfolioParams?.folderId))
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        waitUntil { main.findViewById<TextView>(R.id.tv_folder_name)?.text == "Art" && "drawing.png" in texts(main.findViewById(R.id.rv_items)) }
    }

    @Test
    fun aPortfolioLinkFromAnotherClassOpensItsFolderUnderThePortfolioTab() {
        backend.find("portfolioItems", "id", "pf-drawing")!!.addProperty("parentId", "pf-art")
        login()
        // Makes class-2 current for a teacher before MainActivity starts, so the link's class-1 is
        // a different class from the one on screen.
        runBlocking { koin<SetInventoryIdsUseCase>()(SetInventoryIdsUseCase.Params("class-2", "class-2", "", null, RoleType.TEACHER)) }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        // Tabs are added after setup, so the TabLayout is read only once it has any.
        waitUntil { (main.findViewById<TabLayout>(R.id.tl_tabs)?.tabCount ?: 0) > 0 }
        val tabs = main.findViewById<TabLayout>(R.id.tl_tabs)
        // newIntent hands the started intent to the already running main screen rather than
        // building a new one.
        screen.newIntent(open("https://school.example/app?classId=class-1&folderId=pf-art&token=t-1"))

        // isShown requires the folder title to be visible on screen, not just present in a hidden
        // tab's views.
        val shown = { main.findViewById<TextView>(R.id.tv_folder_name)?.takeIf { it.isShown }?.text == "Art" && "drawing.png" in texts(main.findViewById(R.id.rv_items)) }
        waitUntil { shown() && tabs.getTabAt(tabs.selectedTabPosition)?.text == "Portfolio" }
        // The class's tabs may come again after the folder showed: it stays.
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
        waitUntil { shown() }
        // Back at the root, it stays there when the screen starts again.
        main.findViewById<View>(R.id.iv_back).performClick()
        val folderName = { main.findViewById<TextView>(R.id.tv_folder_name).text.toString() }
        waitUntil { folderName() == "Portfolio" }
        // Runs the same activity instance through stop and restart. A fixed second then passes
        // before the check, so a late reload that went back into the folder would change the
        // title.
        screen.pause().stop().restart().resume()
        val restarted = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > restarted }
        assertEquals("Portfolio", folderName())
    }

    @Test
    fun aLinkToAClassOfAnExpiredSchoolShowsTheExpirationScreenInstead() {
        login()
        assertEquals(ExpirationActivity::class.java.name, open("https://school.example/app?classId=class-3").screen)
    }

    @Test
    fun aLinkThatIsNotTheAppsIsNotTakenByIt() {
        // A path the intent filter does not cover resolves to no activity, so the app is not
        // offered for it.
        assertNull(app.packageManager.resolveActivity(viewIntent("https://school.example/help"), 0))
    }

    @Test
    fun aShareLinkDownloadsTheSharedFileIntoDownloads() {
        // A share link starts no screen: the activity queues a download and finishes. Request 0 is
        // the first one the DownloadManager received.
        val screen = launch("https://school.example/drive/shared/drive-homework")
        waitUntil { screen.isFinishing }

        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(Uri.parse("http://localhost:8765/drive/shared/drive-homework"), request.uri)
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Homework.zip"), File(request.destination.path!!))
    }
}

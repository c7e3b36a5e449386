package com.renvirix.deeplinks

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.renvirix.AppTest
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.screen.deepLinks.DeepLinksActivity
import com.renvirix.presentation.screen.expiration.ExpirationActivity
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LoginActivity_
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DeepLinksTest : AppTest() {

    /**
     * Opens the link as a browser hands it to the app (the manifest's intent filter picks the
     * screen) and returns the screen that it starts.
     */
    private fun open(link: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        Robolectric.buildActivity(DeepLinksActivity::class.java, intent.setClassName(app, target)).setup()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private val Intent.screen get() = component?.className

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

        assertEquals(listOf("class-1", "pupil-1", "promo-7"), listOf(push.classId, push.childId, push.token))
    }

    @Test
    fun aPortfolioLinkOpensThePortfolioOnItsFolder() {
        login("parent@example.com")
        val push = open("https://school.example/app?classId=class-1&childId=pupil-1&folderId=folder-4&token=t").push

        assertEquals(listOf("class-1", "pupil-1", "folder-4"), listOf(push.classId, push.childId, push.portfolioParams?.folderId))
    }

    @Test
    fun aLinkToAClassOfAnExpiredSchoolShowsTheExpirationScreenInstead() {
        login()
        assertEquals(ExpirationActivity::class.java.name, open("https://school.example/app?classId=class-3").screen)
    }

    @Test
    fun anotherLinkGoesToTheBrowser() {
        val link = Uri.parse("https://school.example/help")
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "Browser" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, link), browser)
        val started = open(link.toString())

        assertEquals(listOf(Intent.ACTION_VIEW, link), listOf(started.action, started.data))
    }
}

/*
 * Drives the Portfolio tab of the main screen through Robolectric and then checks what the screen
 * shows and what the backend records hold. Each test first seeds or changes a portfolio, class or
 * inventory record while holding the backend's lock. It then opens the main activity on the
 * Portfolio tab and finds list rows by their tv_name text. The helpers depend on waiting: names
 * idles the main looper before it reads, and row waits until the wanted name appears so the caller
 * can click it. The move test also builds the move-to activity from the intent the main screen
 * started, and then feeds that activity's result back.
 */
package com.renvirix

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.renvirix.main.MainTest
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.portfolio.drive.moveto.PortfolioMoveToActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class PortfolioTest : MainTest() {

    /**
     * Runs the block on the portfolio record whose classId is class-1 while holding the backend's
     * lock. The !! fails the test at once if no such record exists.
     */
    private fun <T> portfolio(use: JsonObject.() -> T) = synchronized(backend) { backend.find("portfolios", "classId", "class-1")!!.use() }

    /**
     * Gives false both when the view is absent and when it or any ancestor is not visible, so a
     * layout that is not inflated counts as hidden.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id)?.isShown == true

    /** The names the list shows, once it shows them. */
    private fun Activity.names(list: Int): List<String> {
        // Idling the main looper first lets adapter updates that have been posted reach the
        // RecyclerView, so the child views reflect the latest list.
        ShadowLooper.idleMainLooper()
        // A missing list returns an empty list instead of failing, so callers can poll before the
        // screen is inflated.
        val rows = findViewById<RecyclerView>(list) ?: return emptyList()
        // Reads only the attached children, in order; a pupil's folder, for example, gives [Art,
        // Sport, drawing.png].
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    private fun Activity.row(list: Int, name: String): View {
        // Waiting first means the search below normally finds a row; first throws
        // NoSuchElementException if none matches.
        waitUntil { names(list).contains(name) }
        val rows = findViewById<RecyclerView>(list)
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text == name }
    }

    /**
     * Defaults to the teacher. A parent passes the pupil id so the main screen opens for that
     * child.
     */
    private fun openPortfolio(email: String = "teacher@example.com", pupilId: String? = null) =
        openMain(email, pupilId = pupilId).also { it.selectTab("Portfolio") }

    @Test
    fun anAdminActivatesTheClasssPortfolioAndThenSeesIt() {
        // Marks the class's portfolio inactive before opening, so the activation panel shows
        // instead of the pupil list.
        portfolio { addProperty("isActive", false) }
        val main = openPortfolio()
        waitUntil { main.shown(R.id.btn_activate_portfolio) }
        assertTrue(texts(main.window.decorView).contains("The portfolio is not activated for this class"))

        // One click must both set isActive on the backend and replace the panel with the class's
        // pupil list.
        main.findViewById<View>(R.id.btn_activate_portfolio).performClick()

        waitUntil { main.names(R.id.rv_items) == listOf("Mia Meyer") }
        assertTrue(portfolio { get("isActive").asBoolean })
        assertFalse(main.shown(R.id.fl_activation))
    }

    @Test
    fun aTeacherWithoutAdminInANoDealRegionSeesNoButtonAndARecheckShowsThePortfolioOnceActive() {
        // The CoTeacher role and the NoDeal region together should give the region message and no
        // activate button, unlike the admin case above.
        synchronized(backend) { backend.find("inventories", "id", "class-1")!!.addProperty("teacherRole", "CoTeacher") }
        portfolio { addProperty("isActive", false) }
        synchronized(backend) { backend.find("classes", "id", "class-1")!!.addProperty("region", "NoDeal") }
        choose("teacher@example.com", "class-1")
        // Builds MainActivity by hand instead of using openPortfolio, so the controller is kept
        // and the test can pause and resume it.
        val app = Robolectric.buildActivity(MainActivity::class.java, startApp()).setup()
        val main = app.get()
        waitUntil { main.tabTitles().contains("Portfolio") }
        main.selectTab("Portfolio")
        waitUntil { main.findViewById<TextView>(R.id.tv_title)?.text == "The portfolio is not available in your region yet" }
        assertFalse(main.shown(R.id.btn_activate_portfolio))

        // Coming back to the app checks again: still inactive, then active.
        app.pause().resume()
        // The recheck triggered by resume still finds the portfolio inactive, so the activation
        // frame stays.
        settle()
        assertTrue(main.shown(R.id.fl_activation))
        // Activating only on the backend changes nothing on screen until the next resume triggers
        // a recheck.
        portfolio { addProperty("isActive", true) }
        app.pause().resume()
        waitUntil { main.names(R.id.rv_items) == listOf("Mia Meyer") }
    }

    @Test
    fun theClassesFoldersForATeacherAndTheChildsForAParent() {
        val teacher = openPortfolio()
        waitUntil { teacher.names(R.id.rv_items) == listOf("Mia Meyer") }
        // Opening the pupil shows two subfolders and then a file, with the pupil's name as the
        // folder title.
        teacher.row(R.id.rv_items, "Mia Meyer").performClick()
        waitUntil { teacher.names(R.id.rv_items) == listOf("Art", "Sport", "drawing.png") }
        assertEquals("Mia Meyer", teacher.findViewById<TextView>(R.id.tv_folder_name).text.toString())
        teacher.finish()

        // A parent lands straight in the child's folder contents, with no pupil row to pick.
        val parent = openPortfolio("parent@example.com", "pupil-1")
        parent.row(R.id.rv_items, "Art").performClick()
        // Art holds nothing, so the empty view shows; back returns to the child's top level.
        waitUntil { parent.shown(R.id.tv_empty) }
        parent.findViewById<View>(R.id.iv_back).performClick()
        waitUntil { parent.names(R.id.rv_items) == listOf("Art", "Sport", "drawing.png") }
    }

    @Test
    fun aFileMovesIntoAnotherFolderAndTheFolderShowsReloaded() {
        val main = openPortfolio()
        main.row(R.id.rv_items, "Mia Meyer").performClick()
        main.row(R.id.rv_items, "drawing.png").findViewById<View>(R.id.tv_move).performClick()
        // Tapping Move only records the started intent under Robolectric, so the test builds the
        // move-to activity itself from that intent.
        val intent = shadowOf(main).nextStartedActivity
        // Pausing and stopping mainScreen mirrors the main screen going behind the move-to screen;
        // restart and resume below bring it back.
        mainScreen.pause().stop()
        assertEquals(PortfolioMoveToActivity::class.java.name, intent.component?.className)
        val moveTo = Robolectric.buildActivity(PortfolioMoveToActivity::class.java, intent).setup().get()
        val banner = moveTo.findViewById<TextView>(R.id.tv_banners_move_to_message)

        // Within Mia Meyer's folder the current folder is the file's own folder, so confirming the
        // move is refused at once.
        moveTo.row(R.id.rv_folders, "Mia Meyer").performClick()
        moveTo.row(R.id.rv_folders, "Art")
        moveTo.findViewById<View>(R.id.btn_item_move_to).performClick()
        assertEquals("The file is already in this folder.", banner.text.toString())
        // Sport is entered. Once the progress frame hides and the folder list is empty, confirming
        // is refused with the editing-off banner.
        moveTo.row(R.id.rv_folders, "Sport").performClick()
        waitUntil { moveTo.names(R.id.rv_folders).isEmpty() && !moveTo.shown(R.id.fl_progress_layout) }
        moveTo.findViewById<View>(R.id.btn_item_move_to).performClick()
        waitUntil { banner.text.toString() == "Editing of this folder is turned off." }
        // Back returns to the pupil's folder, and confirming there is refused again because the
        // file is already in it.
        moveTo.onBackPressedDispatcher.onBackPressed()
        moveTo.row(R.id.rv_folders, "Art")
        moveTo.findViewById<View>(R.id.btn_item_move_to).performClick()
        assertEquals("The file is already in this folder.", banner.text.toString())
        // Art is entered and the move is confirmed; this is the only move the flow accepts.
        moveTo.row(R.id.rv_folders, "Art").performClick()
        waitUntil { moveTo.names(R.id.rv_folders).isEmpty() && !moveTo.shown(R.id.fl_progress_layout) }
        moveTo.findViewById<View>(R.id.btn_item_move_to).performClick()

        // Success means the screen finishes with RESULT_OK and the file's parentId on the backend
        // is now pf-art.
        waitUntil { moveTo.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(moveTo).resultCode)
        assertEquals("pf-art", synchronized(backend) { backend.find("portfolioItems", "id", "pf-drawing")!!.get("parentId").asString })
        // Delivering the result and resuming the main screen reloads the pupil's folder, which now
        // lists only the two subfolders.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        mainScreen.restart().resume()
        waitUntil { main.names(R.id.rv_items) == listOf("Art", "Sport") }
        assertEquals("Mia Meyer", main.findViewById<TextView>(R.id.tv_folder_name).text.toString())
    }
}

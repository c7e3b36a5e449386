/*
 * Drives the class drive tab and its screens end to end against the seeded backend, checking both
 * what the screens show and what the backend stored. Each test calls openDrive first: it opens the
 * main screen, selects the Drive tab and waits for the list to load, and every other helper works
 * on that screen. Screens the app starts are not shown by Robolectric on their own. started takes
 * the next pending intent and builds its activity, so each call consumes one intent in the order
 * they were started. Backend reads and writes are wrapped in synchronized(backend), because the
 * backend serves the app's requests from another thread.
 */
package com.renvirix

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import backend.string
import com.renvirix.common.Constants
import com.renvirix.data.entities.DriveParams
import com.renvirix.main.MainTest
import com.renvirix.presentation.model.foxdrive.FoxDriveItem
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.screen.downloadfolder.DownloadCheckEmailActivity
import com.renvirix.presentation.screen.foxdrive.folder.edit.EditFolderFoxDriveActivity
import com.renvirix.presentation.screen.foxdrive.folder.import_.ImportFolderActivity
import com.renvirix.presentation.screen.foxdrive.folder.share.ShareFolderLinkActivity
import com.renvirix.ui.activities.FeatureOnlyForWebActivity_
import com.renvirix.presentation.screen.foxdrive.folder.moveto.FoxDriveMoveToActivity
import com.renvirix.presentation.screen.foxdrive.folder.sub.FoxDriveSubFolderActivity
import com.renvirix.presentation.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DriveTest : MainTest() {

    /**
     * Emails starting with "parent" also pass a pupil id, so the parent sees the drive through the
     * child. The wait treats a missing fragment, view or adapter as zero items, so it returns only
     * once at least one row is listed.
     */
    private fun openDrive(email: String = "teacher@example.com", push: PushIntent? = null): MainActivity {
        val main = openMain(email, pupilId = if (email.startsWith("parent")) "pupil-1" else null, push = push)
        main.selectTab("Drive")
        waitUntil { main.drive()?.view?.findViewById<RecyclerView>(R.id.rv_items)?.adapter?.itemCount ?: 0 > 0 }
        return main
    }

    /**
     * Found in two steps, the class fragment and then its child tagged for the drive tab; null
     * until that tab has been built.
     */
    private fun MainActivity.drive(): Fragment? = supportFragmentManager.findFragmentByTag("MainClassFragment")
        ?.childFragmentManager?.findFragmentByTag("FOX_DRIVE_TAB")

    /**
     * Reads the adapter's submitted list, not the laid-out rows, so off-screen items count too. A
     * list whose adapter is not a ListAdapter gives an empty list.
     */
    private fun Activity.names(list: Int) =
        (findViewById<RecyclerView>(list).adapter as? ListAdapter<*, *>)?.currentList.orEmpty().map { (it as FoxDriveItem).name }

    /** The laid-out row of the item. */
    private fun Activity.row(list: Int, name: String): View = findViewById<RecyclerView>(list).let { rv ->
        fun find() = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_name).text == name }
        // Only laid-out children are searched, so an item scrolled out of view is never found and
        // the wait times out.
        waitUntil { find() != null }
        find()!!
    }

    /**
     * The test for a new folder expects null here for an item made at the root.
     */
    private fun parentOf(id: String) = synchronized(backend) { backend.find("driveItems", "id", id)?.string("parentId") }

    /** Clicks the option of the bottom sheet the fragment shows. */
    private fun Fragment.chooseInSheet(title: String) = childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().view!!.click(title)

    /**
     * Clicks the first view, depth-first, whose text equals the label exactly; a missing label
     * fails the test at the !!.
     */
    private fun View.click(text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            // Stops at the first match, so with a repeated label the one earlier in the view tree
            // wins.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(this)!!.performClick()
        // Settled after the click, so a sheet, popup or dialog that the click opens is there for
        // the next step.
        settle()
    }

    /**
     * nextStartedActivity removes the intent from the queue, so a second call waits for a newer
     * one. setup() runs the activity through create, start and resume.
     */
    private inline fun <reified T : Activity> Activity.started(): T {
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(T::class.java, shadowOf(this).nextStartedActivity).setup().get()
    }

    /**
     * Fills the first EditText found under the content view, which is the name field on this
     * screen, then clicks the button labelled with the app's save string.
     */
    private fun EditFolderFoxDriveActivity.save(name: String) {
        val root = findViewById<ViewGroup>(android.R.id.content)
        fun field(view: View): EditText? = if (view is EditText) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        field(root)!!.setText(name)
        root.click(getString(R.string.save))
        // The screen finishes only after the save succeeds, so the backend already holds the
        // change when this returns.
        waitUntil { isFinishing }
    }

    @Test
    fun theDriveTabListsTheRootItemsAndTheQuotaAndKeepsTheSortOrder() {
        val main = openDrive()

        // Folders are listed before files, each group in the default ascending-name order.
        assertEquals(listOf("Archive", "Homework", "Timetable.pdf"), main.names(R.id.rv_items))
        // The quota line shows used space of the total, as the fragment renders it.
        assertTrue(texts(main.drive()!!.requireView()).contains("3.0 MB of 500.0 MB"))
        main.findViewById<View>(R.id.ll_sorting_order).performClick()
        settle()
        // The sort sheet is a DialogFragment of the drive fragment, so chooseInSheet finds it
        // there.
        main.drive()!!.chooseInSheet("Name Z–A")
        waitUntil { main.names(R.id.rv_items) == listOf("Timetable.pdf", "Homework", "Archive") }
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.Settings.PREF_NAME, 0)
        // The chosen order is saved under the sort key, so it still applies when the tab opens
        // again.
        assertEquals("NAME_DESCENDING", settings.getString(Constants.Settings.KEY_FOX_DRIVE_SORT_TYPE, null))
    }

    @Test
    fun aParentReadsTheDriveWithoutTheAddMenu() {
        val main = openDrive("parent@example.com")

        // A parent's access label is shown as "Read".
        assertTrue(texts(main.drive()!!.requireView()).contains("Read"))
        // Without write access the add button is not shown.
        assertFalse(main.findViewById<View>(R.id.fab_add_menu).isShown)
    }

    @Test
    fun aNewFolderIsMadeAtTheBackendAndListedAfterARefresh() {
        val main = openDrive()
        // The add button opens a popup window, not a sheet, so its options are found through the
        // application's latest popup.
        main.findViewById<View>(R.id.fab_add_menu).performClick()
        settle()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("New folder")

        main.started<EditFolderFoxDriveActivity>().save("Projects")
        // The folder is looked up by name to get its id; a null parent means it was made at the
        // root.
        assertNull(parentOf(synchronized(backend) { backend.collection("driveItems").map { it.asJsonObject }.first { it.string("name") == "Projects" }.string("id")!! }))
        // The list only shows the new folder after the refresh.
        main.findViewById<View>(R.id.iv_refresh).performClick()
        waitUntil { "Projects" in main.names(R.id.rv_items) }
    }

    @Test
    fun renamingAndDeletingChangeTheBackendsTree() {
        val main = openDrive()
        main.row(R.id.rv_items, "Timetable.pdf").findViewById<View>(R.id.iv_more).performClick()
        settle()
        main.drive()!!.chooseInSheet("Rename")
        main.started<EditFolderFoxDriveActivity>().save("Plan.pdf")
        // Renaming keeps the item's id, so the backend record is found by its seeded id.
        assertEquals("Plan.pdf", synchronized(backend) { backend.find("driveItems", "id", "drive-timetable")!!.string("name") })

        main.row(R.id.rv_items, "Homework").findViewById<View>(R.id.iv_more).performClick()
        settle()
        // Delete asks first; the positive button of the latest AlertDialog confirms it.
        main.drive()!!.chooseInSheet("Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "Homework" !in main.names(R.id.rv_items) }
        // The file inside the deleted folder is checked, so deleting a folder also removes what it
        // holds at the backend.
        assertNull(synchronized(backend) { backend.find("driveItems", "id", "drive-worksheet") })
    }

    @Test
    fun aFolderIsSharedSentByEmailAndImportedAndAFileEditedOnTheWeb() {
        val main = openDrive()
        main.row(R.id.rv_items, "Homework").findViewById<View>(R.id.iv_more).performClick()
        settle()
        main.drive()!!.chooseInSheet("Share link")
        val share = main.started<ShareFolderLinkActivity>()
        // The share screen shows the folder's link, built from the folder id.
        waitUntil { "https://school.example/drive/shared/drive-homework" in texts(share.window.decorView) }

        main.row(R.id.rv_items, "Homework").findViewById<View>(R.id.iv_more).performClick()
        settle()
        main.drive()!!.chooseInSheet("Download all")
        val download = main.started<DownloadCheckEmailActivity>()
        waitUntil { "The download of Homework is on its way to teacher@example.com." in texts(download.window.decorView) }
        // single() also checks that exactly one download request was stored, for this folder.
        assertEquals("drive-homework", synchronized(backend) { backend.collection("driveDownloads").single().asJsonObject.string("folderId") })

        main.row(R.id.rv_items, "Timetable.pdf").findViewById<View>(R.id.iv_more).performClick()
        settle()
        main.drive()!!.chooseInSheet("Edit")
        // Files cannot be edited in the app: Edit starts the web-only screen, which is not built
        // here, only its intent is read.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The feature extra the web-only screen is started with; 0 is the default when the extra
        // is missing.
        assertEquals(4, shadowOf(main).nextStartedActivity.getIntExtra(FeatureOnlyForWebActivity_.FEATURE_EXTRA, 0))

        main.findViewById<View>(R.id.fab_add_menu).performClick()
        settle()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("Import folder")
        val import = main.started<ImportFolderActivity>()
        // The import screen lists folders that can be imported; clicking one imports it and closes
        // the screen.
        waitUntil { "Lesson plans" in texts(import.window.decorView) }
        import.window.decorView.click("Lesson plans")
        waitUntil { import.isFinishing }
        // The imported folder is stored for this class.
        assertTrue(synchronized(backend) { backend.collection("driveItems").map { it.asJsonObject }.any { it.string("classId") == "class-1" && it.string("name") == "Lesson plans" } })
    }

    @Test
    fun aFolderOpensWithItsItemsAlsoFromAPush() {
        val main = openDrive()
        main.row(R.id.rv_items, "Homework").performClick()
        val homework = main.started<FoxDriveSubFolderActivity>()
        // Waits for the sub-folder's two items before checking their order: folders before files.
        waitUntil { homework.names(R.id.rv_items).size == 2 }
        assertEquals(listOf("Week 1", "Worksheet.pdf"), homework.names(R.id.rv_items))

        // A second main screen is opened, with a push that names a sub-folder.
        val pushed = openDrive(push = PushIntent(driveParams = DriveParams("drive-week1"), classId = "class-1", childId = null))
        waitUntil {
            // generateSequence drains the started intents until one matches or the queue is empty,
            // and waitUntil repeats this, so other screens the app starts are skipped.
            generateSequence { shadowOf(pushed).nextStartedActivity }
                .any { it.getStringExtra(FoxDriveSubFolderActivity.EXTRA_STARTING_FOLDER_ID) == "drive-week1" }
        }
    }

    @Test
    fun aFileMovesIntoAnotherFolderButNotIntoItsOwn() {
        val main = openDrive()
        main.row(R.id.rv_items, "Homework").performClick()
        val homework = main.started<FoxDriveSubFolderActivity>()
        waitUntil { homework.names(R.id.rv_items).size == 2 }
        homework.row(R.id.rv_items, "Worksheet.pdf").findViewById<View>(R.id.iv_more).performClick()
        settle()
        // The item sheet belongs to the sub-folder screen, not the drive fragment.
        homework.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().view!!.click("Move")
        // The move screen is started for a result; its controller is kept so it can be recreated
        // below.
        val moveToScreen = Robolectric.buildActivity(FoxDriveMoveToActivity::class.java, shadowOf(homework).nextStartedActivityForResult.intent).setup()
        var moveTo = moveToScreen.get()
        waitUntil { moveTo.names(R.id.rv_folders).isNotEmpty() }
        // The folders to move into, as seeded.
        assertEquals(listOf("Homework", "Archive"), moveTo.names(R.id.rv_folders))
        val banner = moveTo.findViewById<TextView>(R.id.tv_banners_move_to_message)

        // Opening a folder without sub-folders empties the list and shows the move button.
        moveTo.row(R.id.rv_folders, "Archive").performClick()
        waitUntil { moveTo.findViewById<View>(R.id.btn_item_move_to).isShown && moveTo.names(R.id.rv_folders).isEmpty() }
        moveTo.findViewById<View>(R.id.btn_item_move_to).performClick()
        // That folder has editing turned off, so moving into it is refused with a banner.
        waitUntil { banner.text.toString() == "Editing of this folder is turned off." }
        // Back returns from the opened folder to the folder list.
        moveTo.onBackPressedDispatcher.onBackPressed()
        moveTo.row(R.id.rv_folders, "Homework").performClick()
        waitUntil { moveTo.names(R.id.rv_folders) == listOf("Week 1") }
        // The file's current folder is refused without waiting, so the failure banner shows at
        // once.
        moveTo.findViewById<View>(R.id.btn_item_move_to).performClick()
        assertTrue(moveTo.findViewById<View>(R.id.item_banner_purple_failure).isShown)
        assertEquals("The file is already in this folder.", banner.text.toString())

        moveTo.row(R.id.rv_folders, "Week 1").performClick()
        waitUntil { moveTo.findViewById<View>(R.id.btn_item_move_to).isShown && moveTo.names(R.id.rv_folders).isEmpty() }
        // Recreated, as on a rotation, the screen stays in the folder it shows.
        moveTo = moveToScreen.recreate().get()
        waitUntil { moveTo.findViewById<View>(R.id.btn_item_move_to).isShown && moveTo.names(R.id.rv_folders).isEmpty() }
        moveTo.findViewById<View>(R.id.btn_item_move_to).performClick()
        waitUntil { moveTo.isFinishing }
        // The move screen reports success to the sub-folder screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(moveTo).resultCode)
        // The backend now holds the file under the new folder.
        assertEquals("drive-week1", parentOf("drive-worksheet"))
    }
}

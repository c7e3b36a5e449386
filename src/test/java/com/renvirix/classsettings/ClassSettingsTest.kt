/*
 * Tests the class settings screen reached from the main screen's Class tab, and the Class tab's
 * empty state, by using the views and then reading the backend's records. openSettings is the
 * shared path: it opens the main screen for a class, clicks the settings icon, picks the started
 * ClassSettingsActivity intent and builds that activity. It returns only once both text fields are
 * filled. The logo tests go through editPhoto and uploadPicture, which open the bottom sheet,
 * answer the picker and crop intents by hand and pass their results back. main is set by
 * openSettings and read again by the rename test after the settings screen finishes.
 */
package com.renvirix.classsettings

import android.app.Activity
import backend.string
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.renvirix.R
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.main.MainTest
import com.renvirix.presentation.base.activity.BaseUCropActivity
import com.renvirix.presentation.screen.classsettings.ClassSettingsActivity
import com.renvirix.presentation.screen.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

class ClassSettingsTest : MainTest() {

    /**
     * Holds the main activity that openSettings opened, so a test can check it after the settings
     * screen has finished.
     */
    private lateinit var main: MainActivity

    /** The class settings, opened from the class tab of the teacher's class. */
    private fun openSettings(classId: String): ClassSettingsActivity {
        online()
        main = openMain("teacher@example.com", classId)
        main.selectTab("Class")
        // Waits for the Class tab's names text before clicking, so the settings icon is clicked on
        // a loaded tab.
        waitUntil { main.findViewById<TextView>(R.id.tv_names)?.text?.isNotEmpty() == true }
        main.click(R.id.iv_class_settings)
        var intent: Intent? = null
        waitUntil {
            // Pops started intents in order until the sequence runs out or a ClassSettingsActivity
            // intent turns up. Other intents popped this way are removed from the queue.
            intent = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == ClassSettingsActivity::class.java.name }
            intent != null
        }
        val settings = Robolectric.buildActivity(ClassSettingsActivity::class.java, intent).setup().get()
        // Both fields stay empty until the class loads, and returning earlier would let a test
        // read or overwrite blank text.
        waitUntil { settings.field(R.id.et_teacher_subject).text.isNotEmpty() && settings.field(R.id.et_class_name).text.isNotEmpty() }
        return settings
    }

    private fun next(activity: Activity): Intent {
        // Peeking leaves the intent queued while the wait polls; the line below then pops it, so
        // each call uses up one started activity.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    /**
     * Fires the toolbar's save item as if it were tapped, without opening the menu.
     */
    private fun Activity.save() = findViewById<Toolbar>(R.id.tb_class_settings_toolbar).menu.performIdentifierAction(R.id.action_save, 0)

    /**
     * Reads the class record with the given id while holding the backend's lock; the !! fails the
     * test if the record is missing.
     */
    private fun <T> schoolClass(id: String, read: JsonObject.() -> T) = synchronized(backend) { backend.find("classes", "id", id)!!.read() }

    @Test
    fun aTeacherRenamesTheClassAndTheInventoryShowsTheNewName() {
        val settings = openSettings("class-2")
        val shown = texts(settings.window.decorView)
        // class-2 is seeded as 2B with subject Music. The screen should also show the school, the
        // Basic plan with its end date, and the teacher's name.
        assertEquals(listOf("2B", "Music"), listOf(R.id.et_class_name, R.id.et_teacher_subject).map { settings.field(it).text.toString() })
        assertTrue(shown.containsAll(listOf("Sunnyside Primary", "Basic", "until 31.12.2099", "Tessa Berg")))
        assertFalse(settings.findViewById<View>(R.id.fab_notice_plan).isShown)

        // After saving, the name should appear on the class record, the subject on
        // teacher-to-class link ttc-2, and the new name in the repository and then in the main
        // screen's inventory list.
        settings.field(R.id.et_class_name).setText("2B Music")
        settings.field(R.id.et_teacher_subject).setText("Art")
        settings.save()

        waitUntil { settings.isFinishing }
        assertEquals("2B Music", schoolClass("class-2") { get("name").asString })
        assertEquals("Art", synchronized(backend) { backend.find("teachersToClasses", "id", "ttc-2")!!.get("subject").asString })
        assertEquals("2B Music", runBlocking { koin<SchoolClassRepository>().getSchoolClassById("class-2") }.name)
        waitUntil { main.inventoryNames().contains("name=2B Music") }
    }

    /**
     * Matches against the toString of the adapter's current list, so the check looks for the name=
     * text in each item's string form.
     */
    private fun MainActivity.inventoryNames() =
        (findViewById<RecyclerView>(R.id.rv_inventory_list).adapter as ListAdapter<*, *>).currentList.toString()

    @Test
    fun anEmptyNameOrSubjectShowsTheRequiredFieldErrorAndSavesNothing() {
        val settings = openSettings("class-2")
        settings.field(R.id.et_class_name).setText("")
        settings.field(R.id.et_teacher_subject).setText("")
        settings.save()
        // settle is used rather than waitUntil because nothing should happen. The check below then
        // requires that no PUT and no teacher POST for class-2 reached the backend.
        settle()

        assertEquals("This field is required", settings.findViewById<TextInputLayout>(R.id.til_class_name).error)
        assertEquals("This field is required", settings.findViewById<TextInputLayout>(R.id.til_teacher_subject).error)
        assertFalse(settings.isFinishing)
        assertFalse(synchronized(backend) { backend.requests.any { it.startsWith("PUT ") || it.startsWith("POST api/SchoolClasses/class-2/teachers") } })
    }

    @Test
    fun anUploadedLogoReachesTheStandInAndShowsAndDeletingRemovesIt() {
        val settings = openSettings("class-1")
        // Waits for class-1's future Max plan notice, so the settings are fully shown before the
        // logo is edited.
        waitUntil { texts(settings.window.decorView).contains("The Max plan starts on 01.01.2100.") }
        uploadPicture(settings)

        // The upload is confirmed by pictureId on the class record. The logo counts as shown once
        // its drawable is no longer the GradientDrawable it has without a picture.
        waitUntil { schoolClass("class-1") { has("pictureId") } }
        val logo = settings.findViewById<ImageView>(R.id.iv_logo)
        waitUntil { logo.drawable != null && logo.drawable !is GradientDrawable }

        // The logo's single-click guard takes a second click only half a second after the first.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        editPhoto(settings, R.id.tv_delete_photo)
        // Deleting must remove pictureId from the record and bring back the GradientDrawable.
        waitUntil { !schoolClass("class-1") { has("pictureId") } && logo.drawable is GradientDrawable }
    }

    @Test
    fun aLogoUploadTheBackendRefusesShowsTheError() {
        val settings = openSettings("class-1")
        // With class-1 removed from the backend, the upload fails and the error dialog must show
        // the not-found message.
        synchronized(backend) { backend.collection("classes").removeAll { it.asJsonObject.string("id") == "class-1" } }
        uploadPicture(settings)

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Not found. Please check the code.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    /** Picks a picture and crops it, as the logo's Choose photo option goes on. */
    private fun uploadPicture(settings: FragmentActivity) {
        // Writes a 40 by 20 PNG into the activity's cache directory for the picker result to point
        // at.
        val picture = File(settings.cacheDir, "picture.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        editPhoto(settings, R.id.tv_choose_photo)
        // The first started activity must be a GET_CONTENT picker; its result is delivered by hand
        // with the file's URI.
        val pick = next(settings).also { assertEquals(Intent.ACTION_GET_CONTENT, it.action) }
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The crop screen is started next. The test builds it, presses done and passes its result
        // code and intent back to the settings screen.
        val cropIntent = next(settings)
        val crop = Robolectric.buildActivity(BaseUCropActivity::class.java, cropIntent).setup().get()
        crop.findViewById<View>(R.id.btn_crop_done).performClick()
        shadowOf(settings).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    private fun editPhoto(settings: FragmentActivity, option: Int) {
        settings.findViewById<View>(R.id.fl_frame_logo).performClick()
        // The bottom sheet is a fragment tagged EditPhotoBottomSheetDialog. Its view must exist
        // before the option inside it can be found and clicked.
        waitUntil { settings.supportFragmentManager.findFragmentByTag("EditPhotoBottomSheetDialog")?.view != null }
        settings.supportFragmentManager.findFragmentByTag("EditPhotoBottomSheetDialog")!!.requireView().findViewById<View>(option).performClick()
    }

    @Test
    fun aClassWithoutTeachersShowsTheEmptyStateImageOfItsKindOfStaff() {
        // Removes every teacher link of class-1, so the parent's Class tab has no teachers to
        // list.
        backend.collection("teachersToClasses").removeAll { it.asJsonObject.string("classId") == "class-1" }
        val main = openMain("parent@example.com", pupilId = "pupil-1")
        main.selectTab("Class")

        waitUntil { main.findViewById<ImageView>(R.id.iv_empty_state)?.let { it.isShown && it.drawable != null } == true }
        val image = main.findViewById<ImageView>(R.id.iv_empty_state)
        // Compares constant states because each getDrawable call can return a new drawable, while
        // drawables loaded from the same resource share one constant state.
        assertEquals(AppCompatResources.getDrawable(main, R.drawable.ic_no_teachers)!!.constantState, image.drawable.constantState)
    }

    @Test
    fun theLogoAndPlanLabelOfAClassWithoutTheFeatureOpenTheUpsellScreen() {
        val settings = openSettings("class-2")
        // Builds the expected upsell intent for a principal of school-1. filterEquals compares
        // action, data, type, component and categories, but not extras.
        val upsell = ReadOnlyPlusFeatureHelper.getIntent(settings, FeatureForClassData.Disabled.ForPrincipal("school-1")).first

        // For class-2, both the plan label and the logo frame must start that intent.
        settings.findViewById<View>(R.id.tv_class_plan_label_settings).performClick()
        assertTrue(upsell.filterEquals(next(settings)))
        settings.findViewById<View>(R.id.fl_frame_logo).performClick()
        assertTrue(upsell.filterEquals(next(settings)))
    }
}

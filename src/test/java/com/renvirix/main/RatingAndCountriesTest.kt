/*
 * Checks the feedback flow started from the inventory's header, and the countries use cases. The
 * rating test gives stars twice. Each time it checks the intent the dialog starts, the rating
 * stored in preferences and the growth of the local tracking log. After the screen stops, it
 * checks that the log reached the backend as one entry. The countries test reads through the use
 * cases with and without sync while the backend's countries collection changes.
 */
package com.renvirix.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.common.Constants
import com.renvirix.data.entities.Countries
import com.renvirix.data.source.tracking.TrackingRepository
import com.renvirix.domain.common.GetAllCountriesUseCase
import com.renvirix.domain.common.GetCountryByNameUseCase
import com.renvirix.domain.model.Result
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.dialogs.AppRatingDialog
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class RatingAndCountriesTest : AppTest() {

    /**
     * Depth-first search. It returns the view if it is a RatingBar, otherwise the first match
     * among a group's children in order, otherwise null, which is what a plain leaf view gives.
     */
    private fun ratingBar(view: View): RatingBar? = view as? RatingBar
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { ratingBar(group.getChildAt(it)) } }

    /**
     * Number of events held in the local tracking log, read by blocking on the suspend call.
     */
    private fun logged() = runBlocking { koin<TrackingRepository>().getCountOfElementsInLog() }

    /**
     * Opens the feedback dialog from the inventory's header, gives the stars and presses OK. Each
     * step waits until its event is stored: the events are stored on other threads, in the order
     * they are done only when they come one at a time.
     */
    private fun InventoryActivity_.rate(stars: Int): Intent {
        // Advances the paused main looper by one second and runs what falls due, so earlier work
        // cannot add to the count taken next.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val before = logged()
        findViewById<View>(R.id.btn_feedback).performClick()
        ShadowLooper.idleMainLooper()
        waitUntil { logged() == before + 1 }
        val dialog = (supportFragmentManager.findFragmentByTag(AppRatingDialog.TAG) as DialogFragment).dialog as AlertDialog
        // The bar is found by searching the dialog window's whole view tree.
        ratingBar(dialog.window!!.decorView)!!.rating = stars.toFloat()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        waitUntil { logged() == before + 2 }
        // Whatever the positive button started: the store page or the mail intent.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun feedbackKeepsAndTracksTheStarsThenOpensTheStorePageOrTheFeedbackMail() {
        online()
        login()
        val screen = Robolectric.buildActivity(InventoryActivity_::class.java).setup()
        val activity = screen.get()
        val settings = activity.getSharedPreferences(Constants.Settings.PREF_NAME, Context.MODE_PRIVATE)

        // Five stars lead to the app's store page.
        val store = activity.rate(5)
        assertEquals("https://play.google.com/store/apps/details?id=com.renvirix", store.dataString)
        assertEquals(5, settings.getInt(Constants.Settings.KEY_APP_RATING, 0))

        // Two stars lead to a SENDTO mail intent. The stored rating is overwritten with 2.
        val mail = activity.rate(2)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@renvirix.com", mail.dataString)
        assertEquals(2, settings.getInt(Constants.Settings.KEY_APP_RATING, 0))

        // Four events: one feedback tap and one rating for each of the two ratings.
        waitUntil { logged() == 4 }
        screen.pause().stop()
        // Pausing and stopping the screen sends the log, and the backend then holds exactly one
        // tracking log entry.
        waitUntil { synchronized(backend) { backend.collection("trackingLogs").size() } == 1 }
        val names = synchronized(backend) { backend.collection("trackingLogs")[0].asJsonObject.getAsJsonArray("events").map { it.asJsonObject["name"].asString } }
        // The event names come back in the order the steps were taken.
        assertEquals(listOf("Give feedback", "App rating - 5", "Give feedback", "App rating - 2"), names)
    }

    @Test
    fun countriesComeFromTheStandInAndAreLoadedAgainOnlyWithSync() = runBlocking {
        online()
        val all = koin<GetAllCountriesUseCase>()
        suspend fun names(withSync: Boolean) =
            (all(GetAllCountriesUseCase.Params(withSync)) as Result.Success.Value).value!!.map { it.name }

        // The first load, without sync, returns the three seeded countries.
        assertEquals(listOf("Austria", "Germany", "Switzerland"), names(false))
        synchronized(backend) { backend.collection("countries").add(JsonObject().apply { addProperty("id", "IT"); addProperty("name", "Italy") }) }
        // Without sync, Italy is not fetched and the count stays at 3.
        assertEquals(3, names(false).size)
        // Sync reloads the list. Italy appears between Germany and Switzerland although it was
        // added last, so the list is ordered by name.
        assertEquals(listOf("Austria", "Germany", "Italy", "Switzerland"), names(true))

        val byName = koin<GetCountryByNameUseCase>()
        // The name lookup ignores case: italy finds Italy.
        assertEquals(Countries("IT", "Italy"), (byName(GetCountryByNameUseCase.Params("italy")) as Result.Success.Value).value)
        // An unknown name still gives Success, holding an empty Countries().
        assertEquals(Countries(), (byName(GetCountryByNameUseCase.Params("Atlantis")) as Result.Success.Value).value)
    }
}

/*
 * Signed in and online, the test opens the inventory list and taps school-1's timetable button. It
 * checks that the timetable screen lists the admin's timetables in order, and that tapping one
 * opens it in a browser with a token in the address.
 */
package com.renvirix.main

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvirix.AppTest
import com.renvirix.R
import com.renvirix.presentation.adapter.inventories.InventoryItemsAdapter
import com.renvirix.presentation.screen.timetable.TimetableActivity
import com.renvirix.ui.activities.InventoryActivity_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class TimetableTest : AppTest() {

    @Test
    fun schoolsTimetablesForTheRoleAreListedAndOneOpensAtUntis() {
        online()
        login()
        val inventory = Robolectric.buildActivity(InventoryActivity_::class.java).setup().get()
        val list = inventory.findViewById<RecyclerView>(R.id.rv_inventory_list)
        // Rereads the adapter's current list on each call, so the polls below see updates that
        // arrive later.
        val ids = { (list.adapter as InventoryItemsAdapter).currentList.map { it.id } }
        waitUntil { "school-1" in ids() }
        // Scrolling and idling the looper lets RecyclerView bind the row. A row that was never
        // bound has no view holder, and the !! below would fail.
        list.scrollToPosition(ids().indexOf("school-1"))
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(ids().indexOf("school-1"))!!.itemView.findViewById<View>(R.id.btn_timetable).performClick()
        // Peek leaves the intent queued, so the next step can take it.
        waitUntil { shadowOf(inventory).peekNextStartedActivity() != null }

        // The teacher is the school's admin: the admin's timetables, not the parents'.
        val screen = Robolectric.buildActivity(TimetableActivity::class.java, shadowOf(inventory).nextStartedActivity).setup().get()
        val items = screen.findViewById<LinearLayout>(R.id.ll_timetables)
        waitUntil { items.childCount > 0 }
        assertEquals(listOf("Staff rota", "Class 1A"), (0 until items.childCount).map { (items.getChildAt(it) as TextView).text.toString() })

        // Taps the second entry, Class 1A.
        items.getChildAt(1).performClick()
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val browser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Passing the link as the failure message shows the actual address if it does not match.
        assertTrue(browser.dataString, browser.dataString!!.startsWith("https://mill.untis.example/lesson/1a?token="))
    }
}

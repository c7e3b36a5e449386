/*
 * Makes one smoke pass from the login screen to the screen that login opens. open and show are
 * chained: open loads whatever activity class the login's started intent names and waits until its
 * window holds any text, and show then dumps the texts and draws the laid-out window into a PNG.
 */
package com.renvirix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.renvirix.ui.activities.LoginActivity_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: launches the app through its launcher against the stand-in backend, prints what each
 * screen shows and saves a picture of it in target/start/; then logs in as a seeded user
 * (-Dstart.email, default teacher@example.com) and does the same for the next screen.
 */
class StartTest : AppTest() {

    @Test
    fun start() {
        // show dumps the login screen first; the only check is that the login button is visible.
        val login = show(Robolectric.buildActivity(LoginActivity_::class.java).setup().get())
        assertTrue(login.findViewById<View>(R.id.btn_login).isShown)

        // Both system properties fall back to the seeded teacher's credentials, so a run without
        // them logs in as that user.
        login.findViewById<EditText>(R.id.et_email).setText(System.getProperty("start.email", "teacher@example.com"))
        login.findViewById<EditText>(R.id.et_password).setText(System.getProperty("start.password", "secret12"))
        login.findViewById<View>(R.id.btn_login).performClick()
        // Login counts as done once the activity finishes; the next screen is then read from the
        // intent it started.
        waitUntil { login.isFinishing }

        val next = shadowOf(login).nextStartedActivity
        show(open(next))
        // After login the next screen must be the inventory screen.
        assertEquals("com.renvirix.ui.activities.InventoryActivity_", next.component?.className)
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { activity -> waitUntil(10000) { texts(activity.window.decorView).isNotEmpty() } }
    }

    private fun show(activity: Activity): Activity {
        // createBitmap throws for a width of zero, so the window must be laid out before it is
        // drawn.
        waitUntil { activity.window.decorView.width > 0 }
        println("Screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Each file is named after the activity's simple class name, so a later run overwrites the
        // earlier picture of the same screen.
        val file = File("target/start/${activity.javaClass.simpleName}.png").apply { parentFile?.mkdirs() }
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (picture: ${file.path})")
        return activity
    }
}

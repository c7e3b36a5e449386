/*
 * Opens the feed screen as a parent, waits for the seeded items' texts to appear anywhere in its
 * views, and checks that opening it sent the request that clears the unseen count.
 */
package com.renvirix.feed

import com.renvirix.AppTest
import com.renvirix.presentation.screen.feed.main.FeedActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class FeedScreenTest : AppTest() {

    @Test
    fun bellOpensTheFeedWithTheSeededItems() {
        login("parent@example.com")
        val intent = FeedActivity.newIntent(RuntimeEnvironment.getApplication(), false)
        val activity = Robolectric.buildActivity(FeedActivity::class.java, intent).setup().get()

        waitUntil { "Tessa Berg has written a new message." in texts(activity.window.decorView) }
        assertTrue("Tessa Berg has added an event: parents' evening." in texts(activity.window.decorView))
        // backend.requests is read inside the backend's own lock and must hold this exact method
        // and path.
        assertTrue(synchronized(backend) { "POST activity-feed-unseen/global/clear" in backend.requests })
    }
}

package com.renvirix.feed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvirix.AppTest
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.presentation.screen.feed.main.FeedActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class FeedScreenTest : AppTest() {

    private fun View.texts(): List<String> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull((this as? TextView)?.text?.toString())

    @Test
    fun bellOpensTheFeedWithTheSeededItems() {
        runBlocking { koin<LoginUseCase>()(LoginUseCase.Params("parent@example.com", "secret12")) }
        val intent = FeedActivity.newIntent(RuntimeEnvironment.getApplication(), false)
        val activity = Robolectric.buildActivity(FeedActivity::class.java, intent).setup().get()

        waitUntil { "Tessa Berg has written a new message." in activity.window.decorView.texts() }
        assertTrue("Tessa Berg has added an event: parents' evening." in activity.window.decorView.texts())
        assertTrue("POST activity-feed-unseen/global/clear" in backend.requests)
    }
}

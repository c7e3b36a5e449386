/*
 * Puts the feed fragment over the whole content area and passes on the class-feed flag from
 * newIntent. When the extra is absent, the flag is false, so the whole feed is shown.
 */
package com.renvirix.presentation.screen.feed.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import com.renvirix.ui.activities.BaseActivity

/**
 * Hosts the activity feed: the user's whole feed, or the current class's.
 */
class FeedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment under the same tag, and replacing it again would throw that state away.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(android.R.id.content, FeedFragment.newInstance(intent.getBooleanExtra(EXTRA_IS_CLASS_FEED, false)), FeedFragment.TAG)
            }
        }
    }

    companion object {
        private const val EXTRA_IS_CLASS_FEED = "EXTRA_IS_CLASS_FEED"

        fun newIntent(context: Context, isClassFeed: Boolean) =
            Intent(context, FeedActivity::class.java).putExtra(EXTRA_IS_CLASS_FEED, isClassFeed)
    }
}

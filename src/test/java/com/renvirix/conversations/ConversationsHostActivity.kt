package com.renvirix.conversations

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvirix.R
import com.renvirix.presentation.screen.conversations.ConversationsFragment

/**
 * Test-only host of the conversations tab, until the main screen hosts it.
 */
class ConversationsHostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ConversationsFragment.newInstance(), ConversationsFragment.TAG)
            .commitNow()
    }
}

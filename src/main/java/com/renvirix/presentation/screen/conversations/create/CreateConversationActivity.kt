package com.renvirix.presentation.screen.conversations.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import com.renvirix.R
import com.renvirix.presentation.base.activity.BaseContainerActivity
import com.renvirix.presentation.screen.conversations.participants.add.AddConversationParticipantsFragment

/**
 * Container activity that opens conversation creation directly at participant selection; its
 * layout must provide R.id.fragmentContainer.
 */
class CreateConversationActivity : BaseContainerActivity(R.layout.activity_container) {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, CreateConversationActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag lets this fragment be looked up later by name in the fragment manager. A recreated
        // screen keeps the steps that the fragment manager restores.
        if (savedInstanceState == null) supportFragmentManager.commit {
            replace(
                R.id.fragmentContainer,
                AddConversationParticipantsFragment.newInstance(),
                "AddConversationParticipantsFragment"
            )
        }
    }
}

/*
 * An activity whose only content is the class settings fragment in its container.
 */
package com.renvirix.presentation.screen.classsettings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import com.renvirix.R
import com.renvirix.presentation.base.activity.BaseContainerActivity

/**
 * Hosts the settings of the chosen class.
 */
class ClassSettingsActivity : BaseContainerActivity(R.layout.fragment_container) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added only on a fresh start, because after recreation the fragment manager restores the
        // fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit { add(R.id.fragmentContainer, ClassSettingsFragment.newInstance(), ClassSettingsFragment.TAG) }
        }
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun newIntent(context: Context): Intent = Intent(context, ClassSettingsActivity::class.java)
    }
}

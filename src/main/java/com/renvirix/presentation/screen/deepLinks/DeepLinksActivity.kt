package com.renvirix.presentation.screen.deepLinks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvirix.R
import com.renvirix.presentation.screen.deepLinks.main.DeepLinksFragment

class DeepLinksActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context) = Intent(context, DeepLinksActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_links)

        // Without a data URI no fragment is added, so the screen stays empty with nothing left to
        // route. A recreated screen keeps its restored fragment, so the link is not routed twice.
        if (savedInstanceState == null) intent.data?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, DeepLinksFragment.newInstance(it), DeepLinksFragment.TAG)
                .commit()
        }
    }
}

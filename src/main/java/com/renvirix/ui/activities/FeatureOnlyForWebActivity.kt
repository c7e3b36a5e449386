package com.renvirix.ui.activities

import android.os.Bundle
import android.widget.TextView
import com.renvirix.R

/**
 * Tells that a feature is used on the web, with a button to close.
 */
open class FeatureOnlyForWebActivity : LocalizationActivity(R.layout.activity_feature_only_for_web) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
    }
}

package com.renvirix.ui.activities

import android.os.Bundle
import android.widget.TextView
import com.renvirix.R

/**
 * Tells that a feature is used on the web, with a button to close. The feature extra is the
 * number its callers pass: none for the school, 0 create a class, 4 drive, 5 edit a folder,
 * 6 administration, 7 add a code.
 */
open class FeatureOnlyForWebActivity : LocalizationActivity(R.layout.activity_feature_only_for_web) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val feature = when (intent.extras?.get(FeatureOnlyForWebActivity_.FEATURE_EXTRA) as Int?) {
            null -> R.string.web_feature_school
            0 -> R.string.web_feature_create_class
            5 -> R.string.web_feature_edit_folder
            6 -> R.string.web_feature_admin
            7 -> R.string.web_feature_add_code
            else -> R.string.web_feature_drive
        }
        findViewById<TextView>(R.id.tv_feature).text = getString(R.string.feature_only_for_web_named, getString(feature))
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
    }
}

package com.renvirix.ui.activities

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * The web-only feature screen as the AndroidAnnotations convention names it, with its intent
 * builder; the feature is passed as an extra.
 */
class FeatureOnlyForWebActivity_ : FeatureOnlyForWebActivity() {

    class IntentBuilder_(context: Context, fragment: Fragment? = null) :
        ActivityBuilder<IntentBuilder_>(context, FeatureOnlyForWebActivity_::class.java, fragment) {

        fun feature(feature: Int?): IntentBuilder_ = extra(FEATURE_EXTRA, feature)
    }

    companion object {
        const val FEATURE_EXTRA = "feature"

        fun intent(context: Context) = IntentBuilder_(context)

        fun intent(fragment: Fragment) = IntentBuilder_(fragment.requireContext(), fragment)
    }
}

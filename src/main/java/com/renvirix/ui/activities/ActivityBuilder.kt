/*
 * Starts the activity named by the builder's intent, with the extras and flags set earlier on the
 * builder. It starts through the fragment, through the context as an Activity, or through the
 * context alone, and only the first two of these can return a result.
 */
package com.renvirix.ui.activities

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import org.androidannotations.api.builder.ActivityIntentBuilder
import org.androidannotations.api.builder.PostActivityStarter

/**
 * The intent builder of the AndroidAnnotations-style X_ activities: extras and flags on the intent,
 * then start().
 */
open class ActivityBuilder<I : ActivityBuilder<I>>(context: Context, activity: Class<*>, private val fragment: Fragment? = null) :
    ActivityIntentBuilder<I>(context, activity) {

    /**
     * A requestCode below zero, such as -1, skips both result branches and takes a plain start, so
     * no result comes back.
     */
    override fun startForResult(requestCode: Int): PostActivityStarter {
        when {
            fragment != null && requestCode >= 0 -> @Suppress("DEPRECATION") fragment.startActivityForResult(intent, requestCode, lastOptions)
            // A context that is not an Activity cannot start for a result, so with no fragment and
            // a requestCode of 0 or more the plain context start runs.
            context is Activity && requestCode >= 0 -> (context as Activity).startActivityForResult(intent, requestCode, lastOptions)
            fragment != null -> fragment.startActivity(intent, lastOptions)
            else -> context.startActivity(intent, lastOptions)
        }
        return PostActivityStarter(context)
    }
}

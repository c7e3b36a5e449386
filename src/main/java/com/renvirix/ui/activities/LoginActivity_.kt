package com.renvirix.ui.activities

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * The login screen as the AndroidAnnotations convention names it, with its intent builder.
 */
class LoginActivity_ : LoginActivity() {

    class IntentBuilder_(context: Context, fragment: Fragment? = null) :
        ActivityBuilder<IntentBuilder_>(context, LoginActivity_::class.java, fragment)

    companion object {
        fun intent(context: Context) = IntentBuilder_(context)

        fun intent(fragment: Fragment) = IntentBuilder_(fragment.requireContext(), fragment)
    }
}

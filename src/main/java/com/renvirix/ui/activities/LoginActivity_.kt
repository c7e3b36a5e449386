package com.renvirix.ui.activities

import android.content.Context

/**
 * The login screen as the AndroidAnnotations convention names it, with its intent builder.
 */
class LoginActivity_ : LoginActivity() {

    class IntentBuilder_(context: Context) : ActivityBuilder<IntentBuilder_>(context, LoginActivity_::class.java)

    companion object {
        fun intent(context: Context) = IntentBuilder_(context)
    }
}

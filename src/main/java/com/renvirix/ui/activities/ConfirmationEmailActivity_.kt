package com.renvirix.ui.activities

import android.content.Context

/**
 * The confirmation-email screen as the AndroidAnnotations convention names it, with its intent
 * builder.
 */
class ConfirmationEmailActivity_ : ConfirmationEmailActivity() {

    class IntentBuilder_(context: Context) : ActivityBuilder<IntentBuilder_>(context, ConfirmationEmailActivity_::class.java) {
        fun email(email: String) = extra(EXTRA_EMAIL, email)
    }

    companion object {
        fun intent(context: Context) = IntentBuilder_(context)
    }
}

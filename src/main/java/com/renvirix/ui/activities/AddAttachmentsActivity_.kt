package com.renvirix.ui.activities

import android.content.Context

/**
 * The attachments screen as the AndroidAnnotations convention names it, with its intent builder.
 */
class AddAttachmentsActivity_ : AddAttachmentsActivity() {

    class IntentBuilder_(context: Context) : ActivityBuilder<IntentBuilder_>(context, AddAttachmentsActivity_::class.java)

    companion object {
        fun intent(context: Context?) = IntentBuilder_(context!!)
    }
}

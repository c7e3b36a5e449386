package com.renvirix.ui.activities

import android.content.Context

/**
 * The template list as the AndroidAnnotations convention names it, with its intent builder.
 */
class ChooseMessageTemplateActivity_ : ChooseMessageTemplateActivity() {

    class IntentBuilder_(context: Context) : ActivityBuilder<IntentBuilder_>(context, ChooseMessageTemplateActivity_::class.java)

    companion object {
        fun intent(context: Context?) = IntentBuilder_(context!!)
    }
}

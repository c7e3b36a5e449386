package com.renvirix.ui.activities

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * The inventory screen as the AndroidAnnotations convention names it, with its intent builder.
 */
class InventoryActivity_ : InventoryActivity() {

    class IntentBuilder_(context: Context, fragment: Fragment? = null) :
        ActivityBuilder<IntentBuilder_>(context, InventoryActivity_::class.java, fragment)

    companion object {
        fun intent(context: Context) = IntentBuilder_(context)

        fun intent(fragment: Fragment) = IntentBuilder_(fragment.requireContext(), fragment)
    }
}

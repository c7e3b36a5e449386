/*
 * Hosts CreateEditMessageFragment and hands it the intent's extras as arguments. newIntent fills
 * those extras. The top-level helpers let fragments open the price page or tell the user to
 * contact an admin.
 */
package com.renvirix.presentation.screen.message.creation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.renvirix.BuildConfig
import com.renvirix.R
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.presentation.base.activity.BaseContainerActivity

/**
 * Writing a new message of a kind, step by step, up to sending it (RESULT_OK).
 */
class CreateEditMessageActivity : BaseContainerActivity(R.layout.activity_container) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after recreation the fragment manager restores the
        // fragment, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            supportFragmentManager.commit { replace(R.id.fragmentContainer, CreateEditMessageFragment().apply { arguments = intent.extras }) }
        }
    }

    companion object {
        const val EXTRA_TEMPLATE = "template"
        const val EXTRA_VIDEO_LESSON = "isVideoLesson"
        const val EXTRA_SCHOOL_ID = "schoolId"

        /**
         * The template travels as its enum name, so the receiver must map it back with the same
         * enum.
         */
        fun newIntent(context: Context, template: MessageTemplate, isVideoLesson: Boolean, schoolId: String): Intent =
            Intent(context, CreateEditMessageActivity::class.java)
                .putExtra(EXTRA_TEMPLATE, template.name)
                .putExtra(EXTRA_VIDEO_LESSON, isVideoLesson)
                .putExtra(EXTRA_SCHOOL_ID, schoolId)
    }
}

/**
 * The web price page of a school, for its admin; others are told to ask one.
 */
fun Fragment.openWebPriceCalculator(schoolId: String, isSchoolHolder: Boolean) = startActivity(
    Intent(Intent.ACTION_VIEW, Uri.parse("${BuildConfig.API_URL}prices?schoolId=$schoolId&isSchoolHolder=$isSchoolHolder"))
)

/**
 * requireContext throws when the fragment is not attached.
 */
fun Fragment.showContactAdmin() = Toast.makeText(requireContext(), R.string.contact_admin_for_units, Toast.LENGTH_LONG).show()

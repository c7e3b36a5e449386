/*
 * Validates a trimmed email against the platform's address pattern. If it matches, it asks the
 * backend to create a demo class for that address, then shows a success or server-error dialog.
 */
package com.renvirix.presentation.screen.demo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.domain.model.Result
import com.renvirix.domain.registration.CreateDemoClassUseCase
import com.renvirix.ui.activities.BaseActivity
import com.renvirix.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * For someone without an invitation code: asks for a demo class, whose access is sent by email.
 */
class AccessDemoClassActivity : BaseActivity(R.layout.activity_access_demo_class) {

    private val createDemoClassUseCase: CreateDemoClassUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val etEmail = findViewById<EditText>(R.id.et_email)
        findViewById<TextView>(R.id.btn_request).setOnSingleClickListener {
            val email = etEmail.text.toString().trim()
            // An invalid address puts the error on the field and returns from the listener without
            // sending a request.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return@setOnSingleClickListener etEmail.setError(getString(R.string.email_is_not_valid))
            // The request runs in lifecycleScope, so it is cancelled, and no dialog shows, if the
            // activity is destroyed first.
            lifecycleScope.launch {
                // Any result other than Result.Success counts as a failure and shows the generic
                // server error.
                val created = createDemoClassUseCase(CreateDemoClassUseCase.Params(email)) is Result.Success
                DialogUtils.createAndShowDialog(
                    this@AccessDemoClassActivity,
                    getString(if (created) R.string.demo_class_sent else R.string.server_error_message),
                    getString(if (created) R.string.information else R.string.error)
                )
            }
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, AccessDemoClassActivity::class.java)
    }
}

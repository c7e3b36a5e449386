/*
 * Shows the address from the "email" extra inside the sent-confirmation text. It lets the user ask
 * for the confirmation email again and reports the outcome in a long toast.
 */
package com.renvirix.ui.activities

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.domain.model.Result
import com.renvirix.domain.user.ConfirmEmailUseCase
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Tells a new user to confirm the account's email before logging in, and sends the email again on
 * request.
 */
open class ConfirmationEmailActivity : BaseActivity(R.layout.activity_confirmation_email) {

    private val confirmEmailUseCase: ConfirmEmailUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty string, which is both shown and sent in the resend
        // request.
        val email = intent.getStringExtra(EXTRA_EMAIL).orEmpty()
        findViewById<TextView>(R.id.tv_email).text = getString(R.string.confirm_email_sent, email)
        findViewById<TextView>(R.id.btn_resend).setOnSingleClickListener {
            lifecycleScope.launch {
                // Every result other than Result.Success, a service error with its own message
                // included, shows the generic server-error text.
                val sent = confirmEmailUseCase(ConfirmEmailUseCase.Params(email)) is Result.Success
                Toast.makeText(this@ConfirmationEmailActivity, if (sent) R.string.confirm_email_resent else R.string.server_error_message, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        const val EXTRA_EMAIL = "email"
    }
}

/*
 * Decides at launch between going on with stored tokens and showing the login form. The form
 * checks its fields locally before it logs in by email and password; it can also log in through a
 * web SSO screen whose result carries an id, or send a password reminder. show maps any use-case
 * result to its success block or to the error text under the form. Each successful login leads
 * through goOn, which starts background sync and push registration, opens the inventory, an
 * expiration screen or the main screen, and finishes this activity.
 */
package com.renvirix.ui.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.RegistrationPushesService_
import com.renvirix.common.Constants
import com.renvirix.common.extension.getConnectivityStatus
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.domain.auth.LoginWithSsoUseCase
import com.renvirix.domain.inventory.InitSyncWorkersUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.user.RemindThePasswordUseCase
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.sso_auth.login.LoginWebSsoActivity
import com.renvirix.presentation.screen.registration.RegistrationActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.Locale

/**
 * The launcher: with a stored session it goes on to the chosen class or to the inventory;
 * otherwise it shows the login form and the way into registration.
 */
open class LoginActivity : LocalizationActivity() {

    private val settingsRepository: SettingsRepository by inject()
    private val loginUseCase: LoginUseCase by inject()
    private val expirationHelper: ExpirationHelper by inject()
    private val loginWithSsoUseCase: LoginWithSsoUseCase by inject()
    private val remindThePasswordUseCase: RemindThePasswordUseCase by inject()
    /**
     * Registered at field initialisation, before the activity starts. A result without SSO_ID, as
     * when the user backs out of the web screen, does nothing.
     */
    private val ssoLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val id = result.data?.getStringExtra(LoginWebSsoActivity.SSO_ID) ?: return@registerForActivityResult
        lifecycleScope.launch { show(loginWithSsoUseCase(LoginWithSsoUseCase.Params(id))) { goOn() } }
    }
    private val initSyncWorkersUseCase: InitSyncWorkersUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With tokens no layout is set; the screen stays empty until goOn opens the next screen
        // and finishes this one.
        if (settingsRepository.getTokens().isNotEmpty()) {
            lifecycleScope.launch { goOn() }
            return
        }
        setContentView(R.layout.activity_login)
        val email = findViewById<EditText>(R.id.et_email)
        val password = findViewById<EditText>(R.id.et_password)
        val error = findViewById<TextView>(R.id.tv_error)
        val button = findViewById<Button>(R.id.btn_login)
        button.setOnClickListener {
            // A blank email or an empty password is reported first, and only then the length. A
            // password of spaces is not empty, so the length check judges it.
            val message = when {
                email.text.isBlank() || password.text.isEmpty() -> R.string.login_fields_empty
                password.text.length < Constants.LoginSettings.MIN_PASSWORD_LENGTH -> R.string.password_length_error
                else -> null
            }
            // A null message clears an earlier error once the checks pass.
            error.text = message?.let { getString(it) }
            if (message != null) return@setOnClickListener
            // Stays disabled while the request runs, so a second tap cannot start a second login;
            // it is re-enabled after any outcome.
            button.isEnabled = false
            lifecycleScope.launch {
                // The email is trimmed, while the password is sent as typed, spaces included.
                when (val result = loginUseCase(LoginUseCase.Params(email.text.toString().trim(), password.text.toString()))) {
                    is Result.Success -> goOn()
                    is Result.Failure.MobileServiceError -> error.text = result.errorMsg
                    else -> error.setText(R.string.server_error_message)
                }
                button.isEnabled = true
            }
        }
        findViewById<Button>(R.id.btn_login_sso).setOnClickListener { ssoLogin.launch(LoginWebSsoActivity.getIntent(this)) }
        findViewById<TextView>(R.id.tv_forgot_password).setOnClickListener {
            // The reminder needs only a non-blank email; the password field is not checked.
            if (email.text.isBlank()) return@setOnClickListener error.setText(R.string.forgot_password_email_empty)
            error.text = null
            lifecycleScope.launch {
                // The reminder carries the language code of the current default locale, for
                // example "en".
                show(remindThePasswordUseCase(RemindThePasswordUseCase.Params(email.text.toString().trim(), Locale.getDefault().language))) {
                    Toast.makeText(this@LoginActivity, R.string.forgot_password_sent, Toast.LENGTH_LONG).show()
                }
            }
        }
        // The wizard leads back here by starting the login screen anew.
        findViewById<Button>(R.id.btn_register).setOnClickListener {
            startActivity(RegistrationActivity.newIntent(this, false))
            finish()
        }
    }

    /** On success the block, else the refusal's message under the form. */
    private suspend fun show(result: Result<*>, onSuccess: suspend () -> Unit) {
        val error = findViewById<TextView>(R.id.tv_error)
        when (result) {
            is Result.Success -> onSuccess()
            is Result.Failure.MobileServiceError -> error.text = result.errorMsg
            else -> error.setText(R.string.server_error_message)
        }
    }

    /**
     * The chosen class or child opens only after the plan-expiry check that the inventory makes
     * before it opens one, on the school's current record when online: a blocking screen takes its
     * place. With a session it also syncs the pupils in the background and registers the kept push
     * token.
     */
    private suspend fun goOn() {
        // Sync workers and push registration start on every pass through goOn, before any
        // navigation.
        initSyncWorkersUseCase(InitSyncWorkersUseCase.Params())
        RegistrationPushesService_.intent(this).start()
        // first() reads the stored inventory id once from the flow.
        val inventoryId = settingsRepository.getCurrentInventoryId().first()
        // An empty id skips the expiry check. The check syncs with the server only when the device
        // reports connectivity.
        val expirationScreen = inventoryId.takeIf { it.isNotEmpty() }?.let { expirationHelper.checkSchool(it, withSync = getConnectivityStatus()) }
        when {
            // An empty id sends the user to the inventory to choose. A null or non-blocking
            // expiration result falls through to the main screen.
            inventoryId.isEmpty() -> InventoryActivity_.intent(this).start()
            expirationScreen != null && ExpirationHelper.isBlocking(expirationScreen) ->
                startActivity(ExpirationHelper.getIntent(this, expirationScreen))
            else -> startActivity(MainActivity.newIntent(this))
        }
        // Runs after every branch, so going back from the next screen does not return to this one.
        finish()
    }
}

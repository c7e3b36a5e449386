package com.renvirix.ui.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.RegistrationPushesService_
import com.renvirix.common.Constants
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.auth.LoginUseCase
import com.renvirix.domain.inventory.InitSyncWorkersUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.screen.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The launcher: with a stored session it goes on to the chosen class or to the inventory;
 * otherwise it shows the login form.
 */
open class LoginActivity : LocalizationActivity() {

    private val settingsRepository: SettingsRepository by inject()
    private val loginUseCase: LoginUseCase by inject()
    private val initSyncWorkersUseCase: InitSyncWorkersUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
            val message = when {
                email.text.isBlank() || password.text.isEmpty() -> R.string.login_fields_empty
                password.text.length < Constants.LoginSettings.MIN_PASSWORD_LENGTH -> R.string.password_length_error
                else -> null
            }
            error.text = message?.let { getString(it) }
            if (message != null) return@setOnClickListener
            button.isEnabled = false
            lifecycleScope.launch {
                when (val result = loginUseCase(LoginUseCase.Params(email.text.toString().trim(), password.text.toString()))) {
                    is Result.Success -> goOn()
                    is Result.Failure.MobileServiceError -> error.text = result.errorMsg
                    else -> error.setText(R.string.server_error_message)
                }
                button.isEnabled = true
            }
        }
    }

    /**
     * With a session: syncs the pupils in the background, registers the kept push token and
     * opens the next screen.
     */
    private suspend fun goOn() {
        initSyncWorkersUseCase(InitSyncWorkersUseCase.Params())
        RegistrationPushesService_.intent(this).start()
        if (settingsRepository.getCurrentInventoryId().first().isEmpty()) {
            InventoryActivity_.intent(this).start()
        } else {
            startActivity(MainActivity.newIntent(this))
        }
        finish()
    }
}

package com.renvirix.presentation.screen.sso_auth.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * A sign-on page in a WebView; the caller goes on when the user leaves it.
 */
class LoginWebSsoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(URL).orEmpty()) })
    }

    companion object {
        private const val URL = "URL"

        fun getIntent(context: Context, url: String? = null): Intent = Intent(context, LoginWebSsoActivity::class.java).putExtra(URL, url)
    }
}

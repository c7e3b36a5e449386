/*
 * Runs a school's single sign-on in a WebView and finishes with the sign-on id as its result. When
 * a URL extra is given, that page opens at once. Otherwise a search queries two school
 * directories, and each hit opens the sign-in page that signInUrl builds. A WebViewClient checks
 * every navigation and, at the callback scheme, returns the id and closes.
 */
package com.renvirix.presentation.screen.sso_auth.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.renvirix.BuildConfig
import com.renvirix.R
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolinfo.GetUniventionSchoolsUseCase
import com.renvirix.domain.schoolinfo.GetUntisSchoolsUseCase
import com.renvirix.ui.activities.LocalizationActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * A school's single sign-on page. Without a page to open, the user first searches the school.
 * The sign-in service sends the browser to [CALLBACK] with the user's sign-on id, which this
 * screen returns as [SSO_ID].
 */
class LoginWebSsoActivity : LocalizationActivity(R.layout.activity_login_web_sso) {

    private val getUntisSchoolsUseCase: GetUntisSchoolsUseCase by inject()
    private val getUniventionSchoolsUseCase: GetUniventionSchoolsUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<WebView>(R.id.wv_sso).webViewClient = object : WebViewClient() {
            @Deprecated("The form of the WebView versions this app supports")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith(CALLBACK)) return false
                setResult(RESULT_OK, Intent().putExtra(SSO_ID, Uri.parse(url).getQueryParameter("id")))
                finish()
                return true
            }
        }
        // This returns from onCreate, so with a URL the search button never gets a listener;
        // open() also hides the search pane.
        intent.getStringExtra(URL)?.let { return open(it) }
        // The query is trimmed so surrounding spaces never reach either directory.
        findViewById<View>(R.id.btn_search).setOnClickListener { search(findViewById<EditText>(R.id.et_school_search).text.toString().trim()) }
    }

    private fun search(name: String) = lifecycleScope.launch {
        // Univention hits come first, then Untis hits. A failed query counts as empty, so one
        // directory failing still shows the other's schools.
        val schools = getUniventionSchoolsUseCase(GetUniventionSchoolsUseCase.Params(name)).getValueOrNull().orEmpty() +
            getUntisSchoolsUseCase(GetUntisSchoolsUseCase.Params(name)).getValueOrNull().orEmpty()
        // The message shows when neither directory has hits, including when both fail.
        findViewById<TextView>(R.id.tv_no_schools).isVisible = schools.isEmpty()
        val list = findViewById<LinearLayout>(R.id.ll_schools)
        // Cleared so that a new search replaces the earlier rows instead of adding to them.
        list.removeAllViews()
        schools.forEach { school ->
            list.addView(TextView(this@LoginWebSsoActivity).apply {
                text = school.name
                textSize = 18f
                setPadding(0, 24, 0, 24)
                // Opens the sign-in page built from the school id, not a URL taken from the search
                // result.
                setOnClickListener { open(signInUrl(school.id)) }
            })
        }
    }

    private fun open(url: String) {
        // Hiding the search pane leaves the WebView as the only visible content.
        findViewById<View>(R.id.ll_school_search).isVisible = false
        findViewById<WebView>(R.id.wv_sso).apply { isVisible = true }.loadUrl(url)
    }

    companion object {
        const val SSO_ID = "SSO_ID"
        private const val URL = "URL"
        /**
         * Appears as redirect_uri in signInUrl, and the WebViewClient matches it by prefix. Both
         * uses must keep the same value.
         */
        private const val CALLBACK = "renvirix://sso"

        /** The sign-in page of the school's sign-on service. */
        fun signInUrl(schoolId: String) = "${BuildConfig.API_URL}sso/${Uri.encode(schoolId)}/signin?redirect_uri=${Uri.encode(CALLBACK)}"

        /** The page at url, or without one the school search. */
        fun getIntent(context: Context, url: String? = null): Intent =
            Intent(context, LoginWebSsoActivity::class.java).putExtra(URL, url)
    }
}

package com.renvirix.presentation.screen.expiration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.renvirix.R
import com.renvirix.ui.activities.LocalizationActivity

/**
 * Shows why a plan does not allow what was asked (its texts) and a button to close it.
 */
class ExpirationActivity : LocalizationActivity(R.layout.activity_expiration) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val texts = findViewById<LinearLayout>(R.id.ll_texts)
        intent.getStringArrayListExtra(EXTRA_TEXTS).orEmpty().filter { it.isNotBlank() }.forEach {
            texts.addView(TextView(this).apply { text = it })
        }
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_TEXTS = "texts"

        fun newIntent(context: Context, texts: List<String>): Intent =
            Intent(context, ExpirationActivity::class.java).putStringArrayListExtra(EXTRA_TEXTS, ArrayList(texts))
    }
}

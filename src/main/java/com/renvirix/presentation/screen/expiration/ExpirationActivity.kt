package com.renvirix.presentation.screen.expiration

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LocalizationActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.Date

/**
 * Shows why a plan does not allow what was asked (its texts). A screen that informs can be closed
 * or, where allowed, put off until tomorrow; a blocking one has no close, and leaving it leaves
 * its class for the inventory. The principal may contact sales.
 */
class ExpirationActivity : LocalizationActivity(R.layout.activity_expiration) {

    private val settingsRepository: SettingsRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val texts = findViewById<LinearLayout>(R.id.ll_texts)
        intent.getStringArrayListExtra(EXTRA_TEXTS).orEmpty().filter { it.isNotBlank() }.forEach {
            texts.addView(TextView(this).apply { text = it })
        }
        val schoolId = intent.getStringExtra(EXTRA_SCHOOL_ID).orEmpty()
        val isBlocking = intent.getBooleanExtra(EXTRA_BLOCKING, false)
        button(R.id.btn_close, !isBlocking) { finish() }
        button(R.id.btn_ask_tomorrow, intent.getBooleanExtra(EXTRA_ASK_TOMORROW, false)) {
            settingsRepository.setExpirationNotifySkipDate(schoolId, Date())
            finish()
        }
        val salesSubject = intent.getStringExtra(EXTRA_SALES_SUBJECT)
        button(R.id.btn_contact_sales, salesSubject != null) {
            val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_sales_email)))
            startActivity(Intent.createChooser(email.putExtra(Intent.EXTRA_SUBJECT, salesSubject), null))
        }
        if (isBlocking) onBackPressedDispatcher.addCallback(this) { leaveClass(schoolId) }
    }

    private fun button(id: Int, visible: Boolean, onClick: () -> Unit) = findViewById<View>(id).apply {
        visibleOrGone(this, visible)
        setOnClickListener { onClick() }
    }

    /**
     * When the blocked school's class or child is the chosen one, the inventory opens in its place
     * (the choice stays stored, so that no screen still open reads the session as ended); otherwise
     * the screen below shows again.
     */
    private fun leaveClass(schoolId: String) = lifecycleScope.launch {
        if (settingsRepository.getCurrentSchoolId().first() == schoolId) {
            InventoryActivity_.intent(this@ExpirationActivity).flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).start()
        }
        finish()
    }

    companion object {
        private const val EXTRA_TEXTS = "texts"
        private const val EXTRA_SCHOOL_ID = "schoolId"
        private const val EXTRA_BLOCKING = "blocking"
        private const val EXTRA_ASK_TOMORROW = "askTomorrow"
        private const val EXTRA_SALES_SUBJECT = "salesSubject"

        fun newIntent(
            context: Context,
            texts: List<String>,
            schoolId: String,
            isBlocking: Boolean,
            isAskMeTomorrowEnabled: Boolean,
            salesSubject: String?
        ): Intent = Intent(context, ExpirationActivity::class.java)
            .putStringArrayListExtra(EXTRA_TEXTS, ArrayList(texts))
            .putExtra(EXTRA_SCHOOL_ID, schoolId)
            .putExtra(EXTRA_BLOCKING, isBlocking)
            .putExtra(EXTRA_ASK_TOMORROW, isAskMeTomorrowEnabled)
            .putExtra(EXTRA_SALES_SUBJECT, salesSubject)
    }
}

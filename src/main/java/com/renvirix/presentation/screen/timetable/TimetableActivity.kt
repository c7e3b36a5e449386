/*
 * Lists the timetables a school shares for the user's role, as clickable lines in one
 * LinearLayout. It first resolves the role for the school, then asks TimetableItemsRepository for
 * the timetables. A click gets a Untis login URL through GetUntisLoginDataUseCase and hands it to
 * a browser. Failures at either stage show a server-error line or toast. An empty list shows a
 * message chosen by the admin extra.
 */
package com.renvirix.presentation.screen.timetable

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.data.source.timetable.TimetableItemsRepository
import com.renvirix.domain.auth.GetUntisLoginDataUseCase
import com.renvirix.domain.inventory.GetUserRoleUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.model.timetable.ChooseTimetablesItem
import com.renvirix.ui.activities.LocalizationActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The timetables a school shares with the user's role there; a chosen one opens at Untis in the
 * browser. With none shared, an admin is told to set them up in the web app.
 */
class TimetableActivity : LocalizationActivity(R.layout.activity_timetable) {

    private val getUserRoleUseCase: GetUserRoleUseCase by inject()
    private val timetableItemsRepository: TimetableItemsRepository by inject()
    private val getUntisLoginDataUseCase: GetUntisLoginDataUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
        val list = findViewById<LinearLayout>(R.id.ll_timetables)
        val schoolId = intent.getStringExtra(EXTRA_SCHOOL_ID).orEmpty()
        lifecycleScope.launch {
            // A missing role and an exception from the repository both give null, which is shown
            // the same way as a server error.
            val timetables = getUserRoleUseCase(GetUserRoleUseCase.Params(schoolId, true)).getValueOrNull()
                ?.let { role -> runCatching { timetableItemsRepository.getTimetables(schoolId, role) }.getOrNull() }
            when {
                // null, empty and non-empty are told apart: only a successful but empty answer
                // shows the no-timetables text.
                timetables == null -> list.addView(text(getString(R.string.server_error_message)))
                timetables.isEmpty() -> list.addView(text(getString(
                    if (intent.getBooleanExtra(EXTRA_IS_FOX_ADMIN, false)) R.string.timetables_none_admin else R.string.timetables_none
                )))
                else -> timetables.forEach { item -> list.addView(text(item.name).apply { setOnClickListener { open(item) } }) }
            }
        }
    }

    /** Signs in at Untis for the timetable (GetUntisLoginDataUseCase) and opens its link in the browser. */
    private fun open(item: ChooseTimetablesItem) = lifecycleScope.launch {
        // A failed login and a null url both show the error toast and open nothing.
        val url = getUntisLoginDataUseCase(GetUntisLoginDataUseCase.Params(item.untisSchool, item.lessonId)).getValueOrNull()?.url
            ?: return@launch Toast.makeText(this@TimetableActivity, R.string.server_error_message, Toast.LENGTH_LONG).show()
        // startActivity throws when no app handles ACTION_VIEW; the catch shows a toast asking for
        // a browser instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this@TimetableActivity, R.string.please_install_web_browser, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 24 px of top and bottom padding gives each row a larger touch area.
     */
    private fun text(value: String) = TextView(this).apply { text = value; setPadding(0, 24, 0, 24) }

    companion object {
        private const val EXTRA_SCHOOL_ID = "schoolId"
        private const val EXTRA_IS_FOX_ADMIN = "isFoxAdmin"

        fun getIntent(context: Context, schoolId: String, isFoxAdmin: Boolean) = Intent(context, TimetableActivity::class.java)
            .putExtra(EXTRA_SCHOOL_ID, schoolId).putExtra(EXTRA_IS_FOX_ADMIN, isFoxAdmin)
    }
}

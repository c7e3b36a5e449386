/*
 * Loads a school's news with GetSchoolInfoUseCase and builds the screen from plain TextViews added
 * to one LinearLayout. Each news item gets a bold title, then its content, then one clickable line
 * per attachment. The attachment lines come from the item's attachments JSON, parsed by
 * GetSchoolInfoItemAttachmentsUseCase. A click reads the item's attachment JSON again, finds the
 * file by id and downloads it with the stored auth token. Intent extras choose the school, the
 * title text and whether a result is reported.
 */
package com.renvirix.presentation.screen.schoolinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.BuildConfig
import com.renvirix.R
import com.renvirix.common.extension.downloadFile
import com.renvirix.data.facades.AUTH_HEADER
import com.renvirix.domain.schoolinfo.GetSchoolInfoAttachmentUseCase
import com.renvirix.presentation.model.foxdrive.DownloadInfo
import com.renvirix.settings.SettingsFacade
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolinfo.GetSchoolInfoItemAttachmentsUseCase
import com.renvirix.domain.schoolinfo.GetSchoolInfoUseCase
import com.renvirix.ui.activities.LocalizationActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The news of a school or holder organisation, each with the names of its attachments. Opened from
 * a push, closing it reports RESULT_OK.
 */
class SchoolInfoActivity : LocalizationActivity(R.layout.activity_school_info) {

    private val getSchoolInfoUseCase: GetSchoolInfoUseCase by inject()
    private val getSchoolInfoItemAttachmentsUseCase: GetSchoolInfoItemAttachmentsUseCase by inject()
    /**
     * Used only by openAttachment, to read an item's attachment JSON again at click time.
     */
    private val getSchoolInfoAttachmentUseCase: GetSchoolInfoAttachmentUseCase by inject()
    private val settingsFacade: SettingsFacade by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else, so every way of closing the screen (the close button or back)
        // delivers RESULT_OK to a caller that opened it from a push.
        if (intent.getBooleanExtra(EXTRA_FROM_PUSH, false)) setResult(Activity.RESULT_OK)
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
        // Only the heading changes for a holder; the news is loaded the same way.
        if (intent.getBooleanExtra(EXTRA_IS_HOLDER, false)) findViewById<TextView>(R.id.tv_title).setText(R.string.organisation_info)
        val list = findViewById<LinearLayout>(R.id.ll_news)
        val schoolId = intent.getStringExtra(EXTRA_SCHOOL_ID).orEmpty()
        lifecycleScope.launch {
            // A null from getValueOrNull shows one server-error line. An empty list adds no views,
            // so the screen stays blank.
            val news = getSchoolInfoUseCase(GetSchoolInfoUseCase.Params(schoolId, true)).getValueOrNull()
            if (news == null) list.addView(text(getString(R.string.server_error_message)))
            // Runs inside the coroutine, so each item's attachment lookup finishes before the next
            // item is added. This keeps every attachment line directly under its own item.
            news?.forEach { item ->
                list.addView(text(item.title.orEmpty()).apply { setTypeface(typeface, Typeface.BOLD) })
                list.addView(text(item.content.orEmpty()))
                // Items with null attachments show only a title and content. If parsing yields no
                // value, that item's attachment lines are skipped without a message.
                item.attachments?.let { json ->
                    getSchoolInfoItemAttachmentsUseCase(GetSchoolInfoItemAttachmentsUseCase.Params(json, schoolId, item.id))
                        .getValueOrNull()?.forEach { file ->
                            list.addView(text(file.name).apply { setOnClickListener { openAttachment(schoolId, item.id, file.id) } })
                        }
                }
            }
        }
    }

    /**
     * Downloads an attachment as the news item lists it now (GetSchoolInfoAttachmentUseCase), with
     * the session's token, as the app's calls send it.
     */
    private fun openAttachment(schoolId: String, schoolInfoId: String, fileId: String) = lifecycleScope.launch {
        // The JSON is read fresh instead of reused from the list. A file that is no longer listed,
        // or a failed call, ends the click without feedback.
        val json = getSchoolInfoAttachmentUseCase(GetSchoolInfoAttachmentUseCase.Params(schoolId, schoolInfoId)).getValueOrNull()
        val file = json?.let { getSchoolInfoItemAttachmentsUseCase(GetSchoolInfoItemAttachmentsUseCase.Params(it, schoolId, schoolInfoId)) }
            ?.getValueOrNull()?.firstOrNull { it.id == fileId } ?: return@launch
        val token = settingsFacade.getAuthToken()
        // The URL is API_URL directly followed by the path. For school s1, item i2 and file f3 the
        // path is api/Files/SchoolInfoItem/s1/i2/f3.
        downloadFile(
            file.name, BuildConfig.API_URL + "api/Files/SchoolInfoItem/$schoolId/$schoolInfoId/$fileId",
            listOf(DownloadInfo.Header("ZUMO-API-VERSION", "2.0.0"), DownloadInfo.Header(AUTH_HEADER, token))
        )
    }

    /**
     * A default TextView; callers add bold text or click handlers themselves.
     */
    private fun text(value: String) = TextView(this).apply { text = value }

    companion object {
        private const val EXTRA_SCHOOL_ID = "schoolId"
        private const val EXTRA_FROM_PUSH = "isFromPush"
        private const val EXTRA_IS_HOLDER = "isHolder"

        /**
         * isFromPush defaults to false, so only callers that pass true get the RESULT_OK result.
         */
        fun newIntent(context: Context, schoolId: String, isFoxAdmin: Boolean, isHolder: Boolean, isFromPush: Boolean = false): Intent =
            Intent(context, SchoolInfoActivity::class.java).putExtra(EXTRA_SCHOOL_ID, schoolId).putExtra(EXTRA_FROM_PUSH, isFromPush)
                .putExtra(EXTRA_IS_HOLDER, isHolder)
    }
}

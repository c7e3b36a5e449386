/*
 * Reads the current user and the school's conversation status once, then shows either a reason
 * message or the choices of what to start. The plain-conversation choice hands off to
 * CreateConversationActivity and finishes. The smart-class choice hides the choices and shows the
 * class picker fragment inside this activity.
 */
package com.renvirix.presentation.screen.conversations.state

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.common.extension.gone
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.ConversationStatus
import com.renvirix.data.enums.UserType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.conversations.GetConversationStatusUseCase
import com.renvirix.presentation.screen.conversations.create.CreateConversationActivity
import com.renvirix.presentation.screen.conversations.participants.smartclass.AddSmartClassChatParticipantsFragment
import com.renvirix.ui.activities.BaseActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * What the user may start, as far as the school's conversation status lets them: a conversation,
 * and for teachers (power users) a smart-class chat too.
 * Returns RESULT_OK when the list should refresh.
 */
class ConversationStateActivity : BaseActivity(R.layout.activity_conversation_state) {

    private val settingsRepository: SettingsRepository by inject()
    private val getConversationStatusUseCase: GetConversationStatusUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val smartClassChat = findViewById<View>(R.id.btn_smart_class_chat)
        lifecycleScope.launch {
            val isParent = settingsRepository.getUser().first().actorType == UserType.PARENT
            // DISABLED blocks everyone. TEACHERS blocks only parents, because takeIf gives null
            // for anyone else. Any other status leaves reason null, so the choices show.
            val reason = when (getConversationStatusUseCase(GetConversationStatusUseCase.Params(true)).first()) {
                ConversationStatus.DISABLED -> R.string.conversations_disabled
                ConversationStatus.TEACHERS -> R.string.conversations_only_teachers.takeIf { isParent }
                else -> null
            }
            // Exactly one of the message and the choices ends up visible, and both depend only on
            // whether reason is null.
            findViewById<TextView>(R.id.tv_state_message).apply { reason?.let(::setText) }.visibleOrGone(reason != null)
            findViewById<View>(R.id.ll_choices).visibleOrGone(reason == null)
            // This is set in the same coroutine, so until the user and status load, the
            // smart-class button keeps the visibility the layout gives it.
            smartClassChat.visibleOrGone(!isParent)
        }
        findViewById<View>(R.id.btn_conversation).setOnClickListener {
            // The creation screen answers the list in this screen's place.
            startActivity(CreateConversationActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
            finish()
        }
        smartClassChat.setOnClickListener {
            findViewById<View>(R.id.ll_choices).gone()
            // The fragment is not added to the back stack, so Back leaves the activity rather than
            // returning to the hidden choices.
            supportFragmentManager.commit { replace(R.id.fragmentContainer, AddSmartClassChatParticipantsFragment()) }
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, ConversationStateActivity::class.java)
    }
}

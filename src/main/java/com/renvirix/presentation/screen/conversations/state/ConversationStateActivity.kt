package com.renvirix.presentation.screen.conversations.state

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.databinding.ActivityConversationStateBinding
import com.renvirix.domain.conversations.CreateConversationUseCase
import com.renvirix.domain.conversations.GetConversationParticipantsUseCase
import com.renvirix.domain.model.ConversationParticipant
import com.renvirix.domain.model.Result
import com.renvirix.ui.activities.BaseActivity
import com.renvirix.utils.DialogUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Starts a conversation: a topic, notes and the participants to take in. Returns RESULT_OK once it
 * is created, so that the list refreshes.
 */
class ConversationStateActivity : BaseActivity() {

    private val getConversationParticipantsUseCase: GetConversationParticipantsUseCase by inject()
    private val createConversationUseCase: CreateConversationUseCase by inject()
    private var participants = emptyList<ConversationParticipant>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityConversationStateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.etTopic.doAfterTextChanged { binding.btnCreate.isEnabled = !it.isNullOrBlank() }
        lifecycleScope.launch {
            val params = GetConversationParticipantsUseCase.Params(true, "", null, null)
            participants = runCatching { getConversationParticipantsUseCase(params).first().items.first() }.getOrDefault(emptyList())
                .filterNot { it.isCurrentUser }
            binding.lvParticipants.adapter = ArrayAdapter(
                this@ConversationStateActivity,
                android.R.layout.simple_list_item_multiple_choice,
                participants.map { "${it.firstName} ${it.lastName}" }
            )
        }
        binding.btnCreate.setOnClickListener {
            val checked = binding.lvParticipants.checkedItemPositions
            val userIds = participants.filterIndexed { index, _ -> checked[index] }.map { it.id }
            val params = CreateConversationUseCase.Params(binding.etTopic.text.toString(), binding.etNotes.text.toString(), userIds)
            createConversationUseCase(lifecycleScope, params) { result ->
                if (result is Result.Success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    DialogUtils.createAndShowDialog(this, getString(R.string.server_error_message), null)
                }
            }
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, ConversationStateActivity::class.java)
    }
}

/*
 * Loads every page of conversations once, then filters that in-memory list by topic on each
 * keystroke and shows the matches. Tapping a row opens the chat and finishes with RESULT_OK.
 * Toggling a pin launches the change in lifecycleScope and sets RESULT_OK while the screen stays
 * open.
 */
package com.renvirix.presentation.screen.conversations.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.databinding.ActivitySearchConversationsBinding
import com.renvirix.domain.conversations.ChangePinnedStatusUseCase
import com.renvirix.domain.conversations.GetConversationsUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.adapter.conversations.ConversationsAdapter
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.ui.activities.BaseActivity
import org.koin.android.ext.android.inject

/**
 * Finds the current school's conversations by topic. Opening or pinning one returns RESULT_OK, so
 * that the list refreshes.
 */
class SearchConversationsActivity : BaseActivity() {

    private val getConversationsUseCase: GetConversationsUseCase by inject()
    private val changePinnedStatusUseCase: ChangePinnedStatusUseCase by inject()
    /**
     * This is a field because the text listener filters this copy. Until loading ends it is empty,
     * so typing shows nothing.
     */
    private var conversations = emptyList<ConversationInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySearchConversationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val adapter = ConversationsAdapter(
            { conversationId, _ ->
                startActivity(ChatConversationActivity.newIntent(this, conversationId))
                setResult(Activity.RESULT_OK)
                finish()
            },
            { conversationId, pinned ->
                changePinnedStatusUseCase(lifecycleScope, ChangePinnedStatusUseCase.Params(conversationId, pinned))
                setResult(Activity.RESULT_OK)
            }
        )
        binding.rvResults.layoutManager = LinearLayoutManager(this)
        binding.rvResults.adapter = adapter
        // Matching is a case-insensitive substring test on the trimmed query. A blank query
        // matches every topic, since any string contains the empty string.
        binding.etQuery.doAfterTextChanged { text ->
            adapter.submitList(conversations.filter { it.topic.contains(text.toString().trim(), ignoreCase = true) })
        }
        // Results that arrive replace the shown list without reapplying the current query. Text
        // typed before they come in takes effect only after it changes again.
        getConversationsUseCase(lifecycleScope, GetConversationsUseCase.Params(false, ConversationsRepository.ALL_PAGES)) { result ->
            conversations = result.getValueOrNull().orEmpty()
            adapter.submitList(conversations)
        }
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, SearchConversationsActivity::class.java)
    }
}

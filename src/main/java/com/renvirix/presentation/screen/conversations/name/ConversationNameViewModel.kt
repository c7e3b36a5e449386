package com.renvirix.presentation.screen.conversations.name

import com.renvirix.presentation.base.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

/**
 * The name step of a new chat: its subject and description; it may be created once it has a subject.
 */
abstract class ConversationNameViewModel : BaseViewModel() {

    private val _subject = MutableStateFlow("")
    val subject: StateFlow<String> = _subject

    private val _description = MutableStateFlow("")
    val description: StateFlow<String> = _description

    val isToolbarActionEnabled = subject.map { it.isNotBlank() }

    fun updateSubject(value: String) {
        _subject.value = value
    }

    fun updateDescription(value: String) {
        _description.value = value
    }
}

/*
 * Loads all conversation classes once, in init, into a state flow that stays empty on failure. It
 * also turns a list of positions into the chosen map of class id to class name.
 */
package com.renvirix.presentation.screen.conversations.participants.smartclass

import androidx.lifecycle.viewModelScope
import com.renvirix.data.entities.SchoolClasses
import com.renvirix.domain.conversations.GetAllConversationClassesUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The classes a smart-class chat may take in, and those chosen (class id to class name).
 */
class AddSmartClassChatParticipantsViewModel(
    getAllConversationClassesUseCase: GetAllConversationClassesUseCase
) : BaseViewModel() {

    private val _classes = MutableStateFlow<List<SchoolClasses>>(emptyList())
    val classes: StateFlow<List<SchoolClasses>> = _classes

    private val _selectedParticipants = MutableStateFlow(HashMap<String, String>())
    val selectedParticipants: StateFlow<HashMap<String, String>> = _selectedParticipants

    init {
        viewModelScope.launch {
            _classes.value = getAllConversationClassesUseCase(GetAllConversationClassesUseCase.Params()).getValueOrNull().orEmpty()
        }
    }

    fun selectClasses(positions: List<Int>) {
        // A fresh map replaces the whole previous selection instead of adding to it. A class
        // without a name maps to an empty string, and a position out of range throws.
        _selectedParticipants.value = HashMap(positions.map { _classes.value[it] }.associate { it.id to it.name.orEmpty() })
    }
}

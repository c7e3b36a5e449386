/*
 * Loads the slots of every meeting id and keeps each slot paired with its meeting, so a booking
 * can name both. It turns them into list items with at most one picked slot. Loading runs on
 * creation and again after each booking attempt, and every load clears the pick. onSlotClicked
 * changes the pick and onBookClicked sends it; both rebuild the items through show.
 */
package com.renvirix.presentation.screen.meeting.book

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.events.RefreshMeetingsEvent
import com.renvirix.data.source.meetings.MeetingSlotsRemoteDataSource.MeetingSlot
import com.renvirix.domain.meeting.BookMeetingSlotUseCase
import com.renvirix.domain.meeting.GetMeetingSlotsUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.meeting.MeetingSlotItem
import kotlinx.coroutines.launch

/**
 * The slots of the class's meeting days: a parent picks a free one and books it for the child; a
 * teacher sees which are booked. Slots booked for another child cannot be picked.
 */
class BookMeetingViewModel(
    private val isParent: Boolean,
    private val meetingIds: List<String>,
    private val getMeetingSlotsUseCase: GetMeetingSlotsUseCase,
    private val bookMeetingSlotUseCase: BookMeetingSlotUseCase
) : BaseViewModel() {

    /**
     * Every loaded slot with the id of the meeting it came from, in meeting order.
     */
    private var loaded = emptyList<Pair<String, MeetingSlot>>()
    private var selectedId: String? = null

    private val slotsLiveData = MutableLiveData<List<MeetingSlotItem>>()
    val slots: LiveData<List<MeetingSlotItem>> = slotsLiveData

    private val canBookLiveData = MutableLiveData(false)
    val canBook: LiveData<Boolean> = canBookLiveData

    init {
        onLoad()
    }

    override fun onLoad(withSync: Boolean) {
        super.onLoad(withSync)
        showProgressLiveData.value = true
        viewModelScope.launch {
            // The use case calls run one after another, in the order of meetingIds.
            val results = meetingIds.map { it to getMeetingSlotsUseCase(GetMeetingSlotsUseCase.Params(it)) }
            showProgressLiveData.value = false
            // One or more failed meetings show a single error dialog, but the slots of the others
            // are still listed.
            if (results.any { it.second is Result.Failure<*> }) {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            }
            loaded = results.flatMap { (meetingId, result) ->
                (result as? Result.Success)?.value.orEmpty().map { meetingId to it }
            }
            selectedId = null
            show()
        }
    }

    private fun show() {
        // A slot is passed as pickable when it is free or the user's own, and as marked when it is
        // the user's own or the current pick.
        slotsLiveData.value = loaded.map { (_, slot) ->
            MeetingSlotItem(slot.id, slot.startDate, slot.endDate, !slot.isBooked || slot.isMine, slot.isMine || slot.id == selectedId)
        }
        canBookLiveData.value = selectedId != null
    }

    fun onSlotClicked(id: String) {
        val slot = loaded.firstOrNull { it.second.id == id }?.second ?: return
        // Teachers cannot pick, and any booked slot is ignored, including the user's own.
        if (!isParent || slot.isBooked) return
        // Clicking the picked slot again clears the pick: pick A, then click A gives null; pick A,
        // then click B gives B.
        selectedId = id.takeIf { it != selectedId }
        show()
    }

    fun onBookClicked() {
        // Returns when no loaded slot has the picked id.
        val (meetingId, slot) = loaded.firstOrNull { it.second.id == selectedId } ?: return
        showProgressLiveData.value = true
        bookMeetingSlotUseCase(viewModelScope, BookMeetingSlotUseCase.Params(meetingId, slot.id)) { result ->
            if (result is Result.Failure<*>) {
                // An error code of 409 gets the slot-taken message; every other failure gets the
                // generic server error.
                val taken = result is Result.Failure.MobileServiceError && result.errorCode == 409
                showErrorActionLiveData.value = DialogInfo(if (taken) R.string.meeting_slot_taken else R.string.server_error_message)
            } else {
                SchoolFoxApplication.getEventBus().post(RefreshMeetingsEvent())
            }
            // Reloading after success or failure shows the new booking state and drops the pick.
            onLoad()
        }
    }
}

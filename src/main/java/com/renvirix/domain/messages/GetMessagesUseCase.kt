/*
 * Reads one page of messages for the current class and optional child, filtered by tab and search
 * kind. It then stamps each row with the caller's staff and member wording types. The page number
 * and sync flag pass through unchanged.
 */
package com.renvirix.domain.messages

import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.messages.MessagesFilter
import com.renvirix.presentation.model.messages.SearchFilter

/**
 * A page of a tab's messages of the current class or child, with the class's wording of its staff
 * and members on each row.
 */
class GetMessagesUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<MessageInfoItem>, GetMessagesUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<MessageInfoItem>> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        // Both filters reach the repository as their enum constant names, so renaming a
        // MessagesFilter or SearchFilter constant changes the strings the repository receives.
        val messages = messagesRepository.getMessages(
            classId, pupilId, params.filter.name, params.searchFilter.name, params.pageNumber, params.withSync
        )
        // copy leaves each row otherwise unchanged, and every row on the page gets the same two
        // wording types.
        return Result.Success.Value(messages.map {
            it.copy(organizationEmployeesType = params.employeesType, organizationParticipantsType = params.participantsType)
        })
    }

    /**
     * employeesType and participantsType play no part in the query; they only label the returned
     * rows.
     */
    class Params(
        val pageNumber: Int,
        val withSync: Boolean,
        val filter: MessagesFilter,
        val searchFilter: SearchFilter,
        val searchText: String?,
        val employeesType: OrganizationEmployeesType,
        val participantsType: OrganizationParticipantsType
    )
}

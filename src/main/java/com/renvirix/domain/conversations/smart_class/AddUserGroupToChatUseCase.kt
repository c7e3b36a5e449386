/*
 * Sends a list of user groups to the repository to add to a chat in the current school. It returns
 * the ProgressObject the repository gives back.
 */
package com.renvirix.domain.conversations.smart_class

import com.renvirix.data.entities.ProgressObject
import com.renvirix.data.entities.smart_class.UserGroupItem
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Adds classes to a smart-class chat; the backend's progress tells when their members are in.
 */
class AddUserGroupToChatUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<ProgressObject, AddUserGroupToChatUseCase.Params>() {

    /**
     * The school id is read once before the call. The groups list passes through as given, so an
     * empty list reaches the repository too.
     */
    override suspend fun run(params: Params): Result<ProgressObject> = Result.Success.Value(
        conversationsRepository.addUserGroupsToChat(params.chatId, settingsRepository.getCurrentSchoolId().first(), params.userGroups)
    )

    /**
     * chatId is the chat's id. userGroups are the UserGroupItem entries to add.
     */
    data class Params(val chatId: String, val userGroups: List<UserGroupItem>)
}

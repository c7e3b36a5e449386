/*
 * Builds one tracking transaction from a TrackingEvent and the current user, role, school, class
 * and pupil read from settings. It writes the transaction to the tracking log and returns the
 * log's element count. Each settings value is the first emission of its flow, so run suspends
 * until every one has emitted. Events whose name contains "conversation", ignoring case, use the
 * organization max role and leave out class and pupil ids.
 */
package com.renvirix.domain.tracking

import com.renvirix.data.entities.Users
import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.UserType
import com.renvirix.data.model.tracking.TrackingContext
import com.renvirix.data.model.tracking.TrackingTransaction
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.tracking.TrackingRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.tracking.TrackingEvent
import kotlinx.coroutines.flow.first
import java.util.UUID

class TrackEventUseCase(
    private val trackingRepository: TrackingRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Int, TrackEventUseCase.Params>() {

    override suspend fun run(params: Params): Result<Int> {
        val user: Users = settingsRepository.getUser().first()
        val userId = user.id
        // Looks up the max role under the current school id, giving null if the map has no entry
        // for that id.
        val userType: UserType? = settingsRepository.getOrganizationMaxRoles()
            .first()[settingsRepository.getCurrentSchoolId().first()]
        val activeRole: RoleType = settingsRepository.getActiveRole().first()

        val classId = settingsRepository.getCurrentClassId().first()
        val childId = settingsRepository.getCurrentPupilId().first()
        val orgId = settingsRepository.getCurrentSchoolId().first()
        // Blank ids become null through takeIf. For other events, an active role of DEFAULT gives
        // a null role, and any other active role gives its getValue(true).
        val ctx = TrackingContext(
            tags = TrackingContext.Tags(
                role = if (params.event.eventName.contains("conversation",true)) userType?.getValue(true) else if (activeRole == RoleType.DEFAULT) null else activeRole.getValue(
                    true
                ),
                classId = if (params.event.eventName.contains("conversation",true)) null else classId.takeIf { it.isNotBlank() },
                // Null for messenger action
                childId = if (params.event.eventName.contains("conversation",true)) null else childId.takeIf { it.isNotBlank() },
                // Null for messenger action
                orgId = orgId.takeIf { it.isNotBlank() },
            ),
            user = userId?.let { TrackingContext.User(it) }
        )
        // The timestamp is milliseconds times 1000, so 1,500 ms becomes 1,500,000. Each
        // transaction gets three fresh random UUID strings.
        val transaction = TrackingTransaction(
            UUID.randomUUID().toString(),
            params.event.eventName,
            System.currentTimeMillis()*1000,
            params.event.type,
            UUID.randomUUID().toString(),
            UUID.randomUUID().toString(),
            0f,
            ctx,
        )
        trackingRepository.writeTransactionToLog(transaction)
        // The count is read after the write.
        return Result.Success.Value(trackingRepository.getCountOfElementsInLog())
    }

    data class Params(
        val event: TrackingEvent
    )
}

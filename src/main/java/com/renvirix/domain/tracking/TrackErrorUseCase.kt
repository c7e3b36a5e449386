/*
 * Converts a thrown error into a tracking record and appends it to the tracking repository's log.
 * It first reads the current user, role, class, pupil and school selections and the last activity
 * name from settings, and builds a tagged context from them. It then turns the throwable and its
 * cause chain into nested exception records.
 */
package com.renvirix.domain.tracking

import com.renvirix.data.enums.RoleType
import com.renvirix.data.model.tracking.TrackingContext
import com.renvirix.data.model.tracking.TrackingError
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.tracking.TrackingRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

class TrackErrorUseCase(
    private val trackingRepository: TrackingRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, TrackErrorUseCase.Params?>() {

    data class Params(val thread: Thread, val throwable: Throwable, val handled: Boolean = false)

    override suspend fun run(params: Params?): Result<Unit> {
        /**
         * Params must not be null. A null call throws NullPointerException before any setting is
         * read or anything is written.
         */
        val exception = params!!.throwable

        val user =
            settingsRepository.user.first()
        val role =
            settingsRepository.activeRole.first()
        val sectionId =
            settingsRepository.currentClassId.first()
        val pupilId =
            settingsRepository.currentPupilId.first()
        val schoolId =
            settingsRepository.currentSchoolId.first()
        /**
         * firstOrNull gives null if the flow completes without emitting, which only drops the
         * custom field. The reads above use first, which would throw NoSuchElementException in
         * that case.
         */
        val lastActivity =
            settingsRepository.lastActivityName.firstOrNull()

        /**
         * Blank ids become null instead of empty strings, and the DEFAULT role is left out, so
         * only meaningful tags reach the context.
         */
        val context = TrackingContext(tags = TrackingContext.Tags(
            businessRole = if (role == RoleType.DEFAULT) null else role.getValue(true),
            sectionId = sectionId?.takeIf { it.isNotBlank() },
            pupilId = pupilId?.takeIf { it.isNotBlank() },
            schoolId = schoolId?.takeIf { it.isNotBlank() }
        ),
            user = user?.id?.let { TrackingContext.User(it) },
            custom = lastActivity?.let { TrackingContext.Custom(it) }
        )

        /**
         * Four positional arguments are fresh random UUID strings. Multiplying the millisecond
         * clock by 1000 gives microseconds, for example 1700000000000 becomes 1700000000000000.
         */
        val trackingError = TrackingError(
            UUID.randomUUID().toString(),
            UUID.randomUUID().toString(),
            UUID.randomUUID().toString(),
            // timestamp in microseconds
            System.currentTimeMillis() * 1000,
            UUID.randomUUID().toString(),
            context,
            exception = toException(exception, params.handled)

        )
        trackingRepository.writeErrorToLog(trackingError)

        return Result.Success.Empty
    }

    /**
     * Each call records at most one cause and recurses into it, passing the same handled flag down
     * to every level. A throwable with two nested causes yields three levels of records.
     */
    private fun toException(exception: Throwable, handled: Boolean): TrackingError.Exception {
        return TrackingError.Exception(
            message = exception.message ?: "",
            type = exception::class.java.name,
            handled = handled,
            causes = exception.cause?.let { cause -> listOf(toException(cause, handled)) }
                ?: emptyList(),
            stacktrace = exception.stackTrace.map {
                toStackTraceElement(it)
            }
        )
    }

    private fun toStackTraceElement(element: StackTraceElement): TrackingError.Exception.StackTraceElement {
        return TrackingError.Exception.StackTraceElement(
            clazzName = element.className,
            methodName = element.methodName,
            filename = element.fileName,
            lineNumber = element.lineNumber
        )
    }
}

package com.renvirix.domain.messages

import com.renvirix.data.source.settings.SettingsRepository
import kotlinx.coroutines.flow.first

/**
 * The current class and, when a child is chosen, the child: whose messages the use cases read.
 */
internal suspend fun SettingsRepository.currentClassAndPupil(): Pair<String, String?> =
    getCurrentClassId().first() to getCurrentPupilId().first().takeIf { it.isNotEmpty() }

/*
 * Emits true to the wrapped collector when the incoming list lacks VIDEO_CALLS, and false when the
 * list contains it. An empty list gives true.
 */
package com.renvirix.presentation.screen.conversations.chat

import com.renvirix.data.enums.SchoolPropertiesType
import kotlinx.coroutines.flow.FlowCollector

class VideoCallsAvailableCollector(
    private val collector: FlowCollector<Any>
) : FlowCollector<List<SchoolPropertiesType>> {
    override suspend fun emit(value: List<SchoolPropertiesType>) {
        collector.emit(!value.contains(SchoolPropertiesType.VIDEO_CALLS))
    }
}

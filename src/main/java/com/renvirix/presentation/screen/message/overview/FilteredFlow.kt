/*
 * Wraps an upstream Boolean flow so that every collection passes only false values on, via
 * FilteredFlowCollector.
 */
package com.renvirix.presentation.screen.message.overview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FilteredFlowCollector(collector))
    }
}

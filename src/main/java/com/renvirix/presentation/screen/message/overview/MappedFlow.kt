/*
 * Wraps an upstream Boolean flow so each collection passes through MappedFlowCollector, which
 * consults the view model's parent flag for every item.
 */
package com.renvirix.presentation.screen.message.overview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val upstream: Flow<Boolean>,
    private val viewModel: MessagesViewModel
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MappedFlowCollector(collector, viewModel))
    }
}

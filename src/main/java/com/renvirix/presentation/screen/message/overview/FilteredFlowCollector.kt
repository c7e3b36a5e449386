/*
 * Forwards false values to the wrapped collector in arrival order, so a stream of only true values
 * emits nothing downstream.
 */
package com.renvirix.presentation.screen.message.overview

import kotlinx.coroutines.flow.FlowCollector

class FilteredFlowCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Filter out true values
        if (!value) {
            downstream.emit(value)
        }
    }
}

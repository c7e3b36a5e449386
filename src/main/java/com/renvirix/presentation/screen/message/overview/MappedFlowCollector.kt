package com.renvirix.presentation.screen.message.overview

import androidx.lifecycle.asFlow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class MappedFlowCollector(
    private val downstream: FlowCollector<Boolean>,
    private val viewModel: MessagesViewModel
) : FlowCollector<Boolean> {
    /**
     * first() suspends until isParent() holds a value and then stops observing, so each emission
     * waits for the flag.
     */
    override suspend fun emit(value: Boolean) {
        // Each upstream value is replaced by the current parent flag
        val isParent = viewModel.isParent().asFlow().first()
        downstream.emit(isParent)
    }
}

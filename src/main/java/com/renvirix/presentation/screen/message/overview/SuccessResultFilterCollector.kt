package com.renvirix.presentation.screen.message.overview

import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the flow so that only [Result.Success] items pass.
 */
class SuccessResultFilterCollector(private val collector: FlowCollector<Any>) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        // Errors and any non-Result values are silently dropped, never forwarded.
        if (value is Result.Success<*>) collector.emit(value)
    }
}

/*
 * Unwraps each Result as Result.Success and emits its value. Any other Result subtype makes the
 * cast throw ClassCastException.
 */
package com.renvirix.presentation.screen.conversations.chat

import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.FlowCollector

class ResultSuccessValueCollector<T : Any>(
    private val collector: FlowCollector<Any>
) : FlowCollector<Result<T>> {
    override suspend fun emit(value: Result<T>) {
        collector.emit((value as Result.Success).value)
    }
}

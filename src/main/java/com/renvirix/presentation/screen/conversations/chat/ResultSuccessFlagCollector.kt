/*
 * Turns each Result into a Boolean for the wrapped collector. It emits true only when valueOrNull
 * equals true, and false for any other value or null.
 */
package com.renvirix.presentation.screen.conversations.chat

import com.renvirix.domain.model.Result
import com.renvirix.domain.model.valueOrNull
import kotlinx.coroutines.flow.FlowCollector

class ResultSuccessFlagCollector<T : Any>(
    private val collector: FlowCollector<Any>
) : FlowCollector<Result<T>> {
    override suspend fun emit(value: Result<T>) {
        collector.emit(value.valueOrNull == true)
    }
}

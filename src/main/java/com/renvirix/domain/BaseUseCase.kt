package com.renvirix.domain

import com.renvirix.data.facades.RemoteFacadeException
import com.renvirix.domain.model.Result
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * A use case that runs once on the IO dispatcher and reports failures as Result.Failure.
 */
abstract class BaseUseCase<Type, in Params> {

    protected abstract suspend fun run(params: Params): Result<Type>

    suspend operator fun invoke(params: Params): Result<Type> = try {
        withContext(Dispatchers.IO) { run(params) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        e.toFailure()
    }

    operator fun invoke(
        scope: CoroutineScope,
        params: Params,
        onResult: (Result<Type>) -> Unit = {}
    ): Job = scope.launch { onResult(invoke(params)) }
}

/**
 * A use case whose result is a stream.
 */
abstract class BaseFlowUseCase<Type, in Params> {

    abstract fun execute(params: Params): Flow<Type>

    operator fun invoke(params: Params): Flow<Type> = execute(params)
}

/**
 * A stream of results; an exception in the stream ends it with a Result.Failure.
 */
abstract class BaseFlowResultUseCase<Type, in Params> {

    abstract fun execute(params: Params): Flow<Result<Type>>

    operator fun invoke(params: Params): Flow<Result<Type>> =
        flow {
            try {
                emitAll(execute(params))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                emit(e.toFailure())
            }
        }
}

/**
 * A backend refusal is a MobileServiceError with its status code, no network a NetworkError,
 * anything else an Error.
 */
fun Throwable.toFailure(): Result.Failure<*> = when (this) {
    is RemoteFacadeException -> Result.Failure.MobileServiceError(code, message.orEmpty(), this)
    is IOException -> Result.Failure.NetworkError(this)
    else -> Result.Failure.Error(this)
}

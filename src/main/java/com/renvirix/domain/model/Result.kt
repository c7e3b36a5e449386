/*
 * Models an operation outcome as a sealed hierarchy. Success variants hold a value, either plain,
 * with HTTP status details, or none at all. Failure variants hold an optional Throwable plus
 * kind-specific details. getValueOrNull and valueOrNull unwrap the payload.
 */
package com.renvirix.domain.model

import okhttp3.internal.http2.ErrorCode
import retrofit2.HttpException

sealed class Result<out T> {

    sealed class Success<out T> : Result<T>() {
        abstract val value: T

        data class Value<out T>(override val value: T) : Success<T>()

        data class HttpValue<out T>(
            val statusCode: Int,
            val statusMessage: String? = null,
            override val value: T,
            val url: String? = null
        ) : Success<T>()

        /**
         * Reading value here throws IllegalStateException. Callers must check the type first, or
         * use getValueOrNull, which returns null.
         */
        object Empty : Success<Nothing>() {
            override val value: Nothing
                get() = throw IllegalStateException("No value")
        }
    }

    /**
     * Failure extends Result<Nothing>, so through covariance any Failure is usable as a Result<T>
     * of any T.
     */
    sealed class Failure<E : Throwable>(open val error: E? = null) : Result<Nothing>() {

        class HttpError(override val error: HttpException) : Failure<HttpException>() {
            val statusCode get() = error.code()
            val statusMessage get() = error.message()
        }

        /**
         * No Throwable is passed, so error stays null; only the message string ex is kept.
         */
        class ApiError(val ex: String?) : Failure<HttpException>()

        class ServiceError(
            val errorCode: ErrorCode,
            error: Throwable? = null
        ) : Failure<Throwable>(error)

        class MobileServiceError(
            val errorCode: Int,
            val errorMsg: String,
            error: Throwable? = null
        ) : Failure<Throwable>(error)

        class NetworkError(error: Throwable?) : Failure<Throwable>(error)

        class Error(error: Throwable) : Failure<Throwable>(error)
    }
}

/**
 * The payload of a Success.Value or HttpValue; null for Success.Empty and every Failure.
 */
fun <T> Result<T>.getValueOrNull(): T? = when (this) {
    is Result.Success.Value -> value
    is Result.Success.HttpValue -> value
    else -> null
}

val <T> Result<T>.valueOrNull: T? @JvmName("valueOrNullOf") get() = getValueOrNull()

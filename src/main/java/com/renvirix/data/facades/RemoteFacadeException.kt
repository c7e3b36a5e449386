package com.renvirix.data.facades

/**
 * Provides granular information about the remote facade failure.
 *
 */
class RemoteFacadeException(val code: Int, message: String, cause: Throwable? = null) :
    Throwable(message, cause)

package com.renvirix.data.source

/**
 * The stored copy, unless a sync is asked for or nothing is stored; then what [fetch] gives.
 */
internal suspend inline fun <T : Any> cached(withSync: Boolean, stored: () -> T?, fetch: () -> T): T =
    (if (withSync) null else stored()) ?: fetch()

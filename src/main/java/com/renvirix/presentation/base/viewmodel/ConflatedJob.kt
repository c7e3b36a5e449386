package com.renvirix.presentation.base.viewmodel

import kotlinx.coroutines.Job

/**
 * Holds the latest job; adding a new one cancels the one before.
 */
class ConflatedJob {
    private var job: Job? = null

    operator fun plusAssign(newJob: Job) {
        job?.cancel()
        job = newJob
    }
}

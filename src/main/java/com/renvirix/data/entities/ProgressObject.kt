package com.renvirix.data.entities

/**
 * A job the backend runs in the background: [done] once it has finished.
 */
data class ProgressObject(val id: String, val done: Boolean)

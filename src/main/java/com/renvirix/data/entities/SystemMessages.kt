/*
 * A class's system message: tar, optional pupil, title, content and url.
 */
package com.renvirix.data.entities

data class SystemMessages(
    val id: String = "",
    val tar: String = "",
    val classId: String = "",
    val pupilId: String? = null,
    val title: String? = null,
    val content: String? = null,
    val url: String? = null
)

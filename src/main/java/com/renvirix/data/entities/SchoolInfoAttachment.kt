/*
 * An attached file's id, name and preview flag, as listed, and a display form carrying a Glide URL
 * for its preview.
 */
package com.renvirix.data.entities

import com.bumptech.glide.load.model.GlideUrl

data class SchoolInfoAttachedFile(
    val id: String = "",
    val name: String = "",
    val hasPreview: Boolean = false
)

data class SchoolInfoAttachment(
    val id: String,
    val name: String,
    val preview: GlideUrl?
)

/**
 * Keeps the id and name and drops hasPreview. The preview passed in may be null.
 */
fun SchoolInfoAttachedFile.toSchoolInfoAttachment(preview: GlideUrl?) =
    SchoolInfoAttachment(id, name, preview)

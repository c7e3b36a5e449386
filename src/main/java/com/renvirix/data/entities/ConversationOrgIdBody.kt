/*
 * Request body carrying only the organization id for conversation calls.
 */
package com.renvirix.data.entities

data class ConversationOrgIdBody(
    val organizationId: String,
)

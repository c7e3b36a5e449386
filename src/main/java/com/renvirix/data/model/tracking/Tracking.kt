/*
 * Plain value types that describe tracked transactions and errors, each carrying a TrackingContext
 * of tags, an optional user and custom data, plus the service and system metadata sent with them.
 * An error points at its transaction through transactionId, traceId and parentId, and its
 * exception nests further exceptions as causes.
 */
package com.renvirix.data.model.tracking

data class TrackingContext(
    val tags: Tags,
    val user: User? = null,
    val custom: Custom? = null
) {
    /**
     * Errors tag businessRole, sectionId, pupilId and schoolId; events tag role, classId,
     * childId and orgId.
     */
    data class Tags(
        val businessRole: String? = null,
        val sectionId: String? = null,
        val pupilId: String? = null,
        val schoolId: String? = null,
        val role: String? = null,
        val classId: String? = null,
        val childId: String? = null,
        val orgId: String? = null
    )

    data class User(val id: String)

    data class Custom(val lastActivity: String)
}

/**
 * Every field but context is a plain value with no default, so each must be given when a
 * transaction is built.
 */
data class TrackingTransaction(
    val id: String,
    val name: String,
    val timestamp: Long,
    val type: String,
    val traceId: String,
    val spanId: String,
    val duration: Float,
    val context: TrackingContext
)

data class TrackingError(
    val id: String,
    val traceId: String,
    val transactionId: String,
    val timestamp: Long,
    val parentId: String,
    val context: TrackingContext,
    val exception: Exception
) {
    /**
     * Causes are values of this same type, so a chain of causes can nest to any depth; an empty
     * list means there are none.
     */
    data class Exception(
        val message: String,
        val type: String,
        val handled: Boolean,
        val causes: List<Exception>,
        val stacktrace: List<StackTraceElement>
    ) {
        /**
         * filename may be null, while lineNumber is always an Int.
         */
        data class StackTraceElement(
            val clazzName: String,
            val methodName: String,
            val filename: String?,
            val lineNumber: Int
        )
    }
}

data class TrackingMetadata(val service: Service, val system: System) {
    data class Service(
        val eventsFlushVersion: String,
        val applicationVersion: String,
        val buildType: String,
        val language: NameVersion,
        val os: NameVersion
    ) {
        data class NameVersion(val name: String, val version: String)
    }

    data class System(val deviceManufacturer: String)
}

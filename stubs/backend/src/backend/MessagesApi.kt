/*
 * Route handlers serve a class's messages from in-memory JSON collections. visibleMessages first
 * calls classEntries for the class, then lets a request without pupilId see all of the class's
 * messages, and one with a pupilId (checked by parentOf) see only those sent to all, to that child
 * or by the user. rowView builds each list row, reading the per-user flags from the readBy,
 * doneBy, signedBy and paidBy id arrays, and mark edits those arrays in place. Lists are sorted by
 * date, reversed except on the EVENTS tab, and cut into pages of 20.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The messages of a class as its teachers (no pupilId) or a child's parents (pupilId) see them:
 * the to-do, done and events tabs by page, one message, read, done and signed marks, who of a sent
 * message's recipients signed and attends (attendingParents, attendingPupils), unread state,
 * meeting days and slots, and the schools' feature units.
 */
internal fun Backend.messagesRoutes() {
    route("GET", "api/SchoolClasses/{classId}/messages") {
        val tab = query["tab"] ?: "TO_DO"
        val page = query["page"]?.toIntOrNull() ?: 1
        val rows = visibleMessages().map { rowView(it, tab) }.filter { row ->
            when (tab) {
                "DONE" -> row.bool("isDone")
                "EVENTS" -> !row.string("startDate").isNullOrEmpty() || !row.string("dueDate").isNullOrEmpty()
                else -> !row.bool("isDone")
            }
        }.filter { row ->
            when (query["filter"]) {
                "UNREAD" -> !row.bool("isRead")
                "SENT" -> row.bool("isOwned")
                "RECEIVED" -> !row.bool("isOwned")
                else -> true
            }
        }.sortedBy { it.string("date") }
        (if (tab == "EVENTS") rows else rows.reversed()).drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).toJsonArray()
    }
    route("GET", "api/SchoolClasses/{classId}/messages/unread") {
        val rows = visibleMessages().map { rowView(it, "TO_DO") }
        JsonObject().apply {
            addProperty("isHasUnreadMessagesTodo", rows.any { !it.bool("isRead") && !it.bool("isDone") })
            addProperty("isHasUnreadInstantMessagesTodo", false)
            addProperty("isHasUnreadInstantMessagesDone", false)
            addProperty("isHasUnreadMessages", rows.any { !it.bool("isRead") })
        }
    }
    route("GET", "api/SchoolClasses/{classId}/messages/{id}") {
        val message = visibleMessage()
        JsonObject().apply {
            listOf("id", "messageType", "topic", "content", "senderName", "createdAt").forEach { add(it, message.get(it)) }
            add("attachments", message.get("attachments") ?: JsonArray())
            addProperty("isSignatureRequired", message.bool("isSignatureRequired"))
            addProperty("isVideoConference", message.bool("isVideoConference"))
            addProperty("isSigned", marked(message, "signedBy"))
            addProperty("isRead", message.string("senderId") == user.string("id") || marked(message, "readBy"))
            add("note", message.get("note"))
            addProperty("isOwned", message.string("senderId") == user.string("id"))
        }
    }
    route("GET", "api/SchoolClasses/{classId}/messages/{id}/recipients") {
        val message = visibleMessage()
        if (message.string("senderId") != user.string("id")) throw ApiError(403, "get_recipients.not_allowed")
        val ids = message.getAsJsonArray("recipients")?.map { it.asString }
        fun has(list: String, id: String?) = message.getAsJsonArray(list)?.any { it.asString == id } == true
        ofClass("pupils").filter { message.string("recipientsType") == "All" || ids.orEmpty().contains(it.string("id")) }.map { pupil ->
            JsonObject().apply {
                addProperty("name", "${pupil.string("firstName")} ${pupil.string("lastName")}")
                addProperty("isSigned", has("signedBy", pupil.string("parentId")))
                addProperty("isParentAttending", has("attendingParents", pupil.string("parentId")))
                addProperty("isPupilAttending", has("attendingPupils", pupil.string("id")))
            }
        }.toJsonArray()
    }
    route("POST", "api/SchoolClasses/{classId}/messages/{id}/read") { mark(visibleMessage(), "readBy", true); null }
    route("POST", "api/SchoolClasses/{classId}/messages/{id}/done") {
        mark(visibleMessage(), "doneBy", query["isDone"].toBoolean())
        null
    }
    route("POST", "api/SchoolClasses/{classId}/messages/{id}/signature") {
        val message = visibleMessage()
        if (!message.bool("isSignatureRequired") || parentOf() == null) throw ApiError(400, "sign_message.not_allowed")
        mark(message, "signedBy", true)
        null
    }
    route("GET", "api/SchoolClasses/{classId}/parentTeacherInterviews") {
        classEntries(param("classId"))
        ofClass("parentTeacherInterviews").filter { it.string("teacherId") == user.string("id") }.toJsonArray()
    }
    route("GET", "api/SchoolClasses/{classId}/parentTeacherMeetings") {
        classEntries(param("classId"))
        ofClass("parentTeacherMeetings").toJsonArray()
    }
    route("GET", "api/SchoolClasses/{classId}/meetingSlots") {
        val pupilId = parentOf()
        ofClass("meetingSlots").filter { if (pupilId == null) it.string("teacherId") == user.string("id") && it.has("pupilId") else it.string("pupilId") == pupilId }
            .map { slot ->
                slot.without("teacherId", "pupilId", "classId").apply {
                    addProperty("isParent", pupilId != null)
                    addProperty("isOwned", pupilId == null)
                }
            }.toJsonArray()
    }
    route("GET", "api/Schools/{schoolId}/featureUnits/{type}/limitReached") {
        if (entries().none { it.string("schoolId") == param("schoolId") }) throw ApiError(403, "No access to this school")
        val units = backend.collection("featureUnits").map { it.asJsonObject }
            .firstOrNull { it.string("schoolId") == param("schoolId") && it.string("type") == param("type") }
        units != null && units.get("remaining").asInt <= 0
    }
}

private const val PAGE_SIZE = 20

/** The child the request is for (its parent asks), or null for the class's teachers; 403 for another's child. */
internal fun Call.parentOf(): String? {
    val pupilId = query["pupilId"]?.takeIf { it.isNotEmpty() } ?: return null
    if (entries().none { it.string("id") == pupilId && it.string("itemType") == "Pupil" }) throw ApiError(403, "Not your child")
    return pupilId
}

internal fun Call.ofClass(collection: String) =
    backend.collection(collection).map { it.asJsonObject }.filter { it.string("classId") == param("classId") }

/** Teachers see all of the class's messages; a parent those sent to all or to the child, and their own. */
private fun Call.visibleMessages(): List<JsonObject> {
    classEntries(param("classId"))
    val pupilId = parentOf()
    return ofClass("messages").filter { message ->
        pupilId == null || message.string("senderId") == user.string("id") || message.string("recipientsType") == "All" ||
            message.getAsJsonArray("recipients")?.any { it.asString == pupilId } == true
    }
}

internal fun Call.visibleMessage() = visibleMessages().firstOrNull { it.string("id") == param("id") } ?: throw ApiError(404, "get_message.failed")

private fun Call.marked(message: JsonObject, list: String) = message.getAsJsonArray(list)?.any { it.asString == user.string("id") } == true

private fun Call.mark(message: JsonObject, list: String, on: Boolean) {
    val users = message.getAsJsonArray(list) ?: JsonArray().also { message.add(list, it) }
    users.removeAll { it.asString == user.string("id") }
    if (on) users.add(user.string("id"))
}

/** A list row: the message with what this user did with it, and the answers' counts for its sender. */
private fun Call.rowView(message: JsonObject, tab: String): JsonObject {
    val isOwned = message.string("senderId") == user.string("id")
    val dated: JsonElement? = message.get("startDate")?.takeIf { !it.isJsonNull } ?: message.get("dueDate")
    return message.without("readBy", "doneBy", "signedBy", "paidBy", "attendingParents", "attendingPupils", "recipients", "senderId", "classId", "attachments").apply {
        add("date", if (tab == "EVENTS" && dated != null && !dated.isJsonNull) dated else message.get("createdAt"))
        addProperty("isParent", parentOf() != null)
        addProperty("isOwned", isOwned)
        addProperty("isRead", isOwned || marked(message, "readBy"))
        addProperty("isDone", marked(message, "doneBy"))
        addProperty("isSigned", !message.bool("isSignatureRequired") || marked(message, "signedBy"))
        addProperty("isPaid", marked(message, "paidBy"))
        addProperty("numberSigned", message.getAsJsonArray("signedBy")?.size() ?: 0)
        addProperty("numberPayments", message.getAsJsonArray("paidBy")?.size() ?: 0)
        addProperty("numberAttendingParents", message.getAsJsonArray("attendingParents")?.size() ?: 0)
        addProperty("numberAttendingPupils", message.getAsJsonArray("attendingPupils")?.size() ?: 0)
        addProperty("recipientsCount", if (message.string("recipientsType") == "All") {
            backend.collection("pupils").count { it.asJsonObject.string("classId") == message.string("classId") }
        } else message.getAsJsonArray("recipients")?.size() ?: 0)
    }
}

/*
 * Registers the file, translation and video-room routes on Backend, and each of them first
 * resolves the conversation through conversation(), so an unknown conversation gives 404 and a
 * non-member gets 403. Uploads are cut out of the raw body by multipart(), which reads it as
 * ISO-8859-1 so that every byte maps to one char and back; only parts with a filename become
 * attachments, and the part named content becomes the message text.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.util.Base64

/**
 * A conversation's files: a message sent with files stores them (bytes kept base64 in memory);
 * they are listed per conversation and per message, downloaded, previewed (images) and deleted (a
 * deleted file stays in its message's params as the default id and its name). A conversation's
 * video room link is made at its first call and kept.
 *
 * The translation route stands in for a translation service: its "translation" is a plain,
 * visible transformation of the text ("[Translated] " before it), not a translation.
 */
internal fun Backend.attachmentRoutes() {
    route("POST", "api/conversations/{id}/attachments") {
        val conversation = conversation(param("id"))
        val member = memberOf(conversation)
        if (conversation.bool("isClosed") || (member.string("role") != "ADMIN" && conversation.bool("isReadOnlyForMembers"))) {
            throw ApiError(403, "You cannot post here")
        }
        val parts = multipart()
        val message = JsonObject().apply {
            addProperty("id", backend.newId("message"))
            addProperty("conversationId", conversation.string("id"))
            addProperty("createdBy", user.string("id"))
            addProperty("content", parts.firstOrNull { it.name == "content" }?.data?.toString(Charsets.UTF_8).orEmpty())
            addProperty("messageType", "File")
            add("params", JsonArray())
            addProperty("createdAt", Instant.now().toString())
        }
        parts.filter { it.fileName != null }.forEach { part ->
            backend.collection("conversationAttachments").add(JsonObject().apply {
                addProperty("id", backend.newId("attachment"))
                addProperty("conversationId", conversation.string("id"))
                addProperty("messageId", message.string("id"))
                addProperty("createdBy", user.string("id"))
                addProperty("name", part.fileName)
                addProperty("data", Base64.getEncoder().encodeToString(part.data))
            })
        }
        backend.collection("conversationMessages").add(message)
        member.addProperty("lastReadMessageId", message.string("id"))
        null
    }
    route("GET", "api/conversations/{id}/attachments") {
        attachmentsOf(conversation(param("id")).string("id")!!).map { attachmentView(it) }.toJsonArray()
    }
    route("GET", "api/conversations/{id}/messages/{messageId}/attachments") {
        attachmentsOf(conversation(param("id")).string("id")!!).filter { it.string("messageId") == param("messageId") }
            .map { attachmentView(it) }.toJsonArray()
    }
    route("GET", "api/conversations/{id}/attachments/{attachmentId}") { Base64.getDecoder().decode(attachment().string("data")) }
    route("GET", "api/conversations/{id}/attachments/{attachmentId}/preview") {
        attachment().takeIf { isImage(it) }?.let { Base64.getDecoder().decode(it.string("data")) } ?: throw ApiError(404, "No preview")
    }
    route("DELETE", "api/conversations/{id}/attachments/{attachmentId}") {
        val attachment = attachment()
        if (attachment.string("createdBy") != user.string("id")) admin(conversation(param("id")))
        backend.collection("conversationAttachments").remove(attachment)
        backend.find("conversationMessages", "id", attachment.string("messageId")!!)?.getAsJsonArray("params")?.apply {
            add(DEFAULT_ID)
            add(attachment.string("name"))
            add(Instant.now().toString())
        }
        null
    }
    route("POST", "api/conversations/{id}/messages/{messageId}/translate") {
        val conversation = conversation(param("id"))
        val school = backend.find("schools", "id", conversation.string("organizationId")!!)
        if (school?.bool("isTranslationAllowed") != true) throw ApiError(403, "Translation is off in this school")
        val message = messagesOf(conversation).firstOrNull { it.string("id") == param("messageId") }
            ?: throw ApiError(404, "Unknown message")
        JsonObject().apply { addProperty("text", "[Translated] ${message.string("content")}") }
    }
    route("GET", "api/videoconference/CONVERSATION/{id}") {
        val conversation = conversation(param("id"))
        val school = conversation.string("organizationId")
        if (conversation.bool("isClosed")) throw ApiError(403, "The conversation is closed")
        if (backend.collection("schoolModules").map { it.asJsonObject }
                .any { it.string("schoolId") == school && it.string("moduleKey") == "videoCalls" && !it.bool("active") }
        ) throw ApiError(403, "No video calls in this school")
        if (!conversation.has("videoRoom")) conversation.addProperty("videoRoom", "https://video.example/rooms/${backend.newId("room")}")
        JsonObject().apply { addProperty("link", conversation.string("videoRoom")) }
    }
}

private const val DEFAULT_ID = "00000000-0000-0000-0000-000000000000"

internal fun Call.attachmentsOf(conversationId: String) = backend.collection("conversationAttachments")
    .map { it.asJsonObject }.filter { it.string("conversationId") == conversationId }

private fun Call.attachment() = attachmentsOf(conversation(param("id")).string("id")!!)
    .firstOrNull { it.string("id") == param("attachmentId") } ?: throw ApiError(404, "Unknown file")

private fun isImage(attachment: JsonObject) =
    attachment.string("name")!!.substringAfterLast('.').lowercase() in listOf("png", "jpg", "jpeg", "gif", "webp")

private fun attachmentView(attachment: JsonObject) = JsonObject().apply {
    listOf("id", "conversationId", "name").forEach { add(it, attachment.get(it)) }
    addProperty("hasPreview", isImage(attachment))
}

internal class Part(val name: String?, val fileName: String?, val data: ByteArray)

/** The parts of a multipart/form-data body, split on the boundary its Content-Type names. */
internal fun Call.multipart(): List<Part> {
    val boundary = header("Content-Type")!!.substringAfter("boundary=")
    val text = String(bytes, Charsets.ISO_8859_1)
    return text.split("--$boundary").drop(1).dropLast(1).map { part ->
        val headers = part.substringBefore("\r\n\r\n")
        val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        Part(Regex(" name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1),
            Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1), data)
    }
}

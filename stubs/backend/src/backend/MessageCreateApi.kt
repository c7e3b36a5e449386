package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.util.Base64

/**
 * Writing messages: whom a message can go to, the school's templates, sending (its files kept
 * base64 in memory) and a sender's note on a sent message.
 */
internal fun Backend.messageCreateRoutes() {
    route("GET", "api/SchoolClasses/{classId}/messageRecipients") {
        classEntries(param("classId"))
        val registered = backend.collection("pushRegistrations").map { it.asJsonObject.string("userId") }.toSet()
        if (parentOf() == null) {
            ofClass("pupils").map { recipient(it.string("id"), "${it.string("firstName")} ${it.string("lastName")}", it.string("parentId") !in registered) }
        } else {
            ofClass("teachersToClasses").map {
                recipient(it.string("teacherUserId"), "${it.string("firstName")} ${it.string("lastName")}", it.string("teacherUserId") !in registered)
            }
        }.toJsonArray()
    }
    route("GET", "api/Schools/{schoolId}/messageTemplates") {
        if (entries().none { it.string("schoolId") == param("schoolId") }) throw ApiError(403, "No access to this school")
        backend.collection("messageTemplates").map { it.asJsonObject }.filter { it.string("schoolId") == param("schoolId") }.toJsonArray()
    }
    route("POST", "api/SchoolClasses/{classId}/messages") {
        classEntries(param("classId"))
        val pupilId = parentOf()
        val parts = multipart()
        val sent = backend.gson.fromJson(parts.first { it.name == "message" }.data.toString(Charsets.UTF_8), JsonObject::class.java)
        if (sent.string("topic").isNullOrBlank() || sent.string("content").isNullOrBlank()) throw ApiError(400, "send_message.empty")
        val amount = sent.get("amount")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
        if (sent.string("messageType") == "Payment" && amount <= 0) throw ApiError(400, "send_message.no_amount")
        val id = backend.newId("message")
        val message = sent.without("date", "recipients").apply {
            addProperty("id", id)
            addProperty("classId", param("classId"))
            addProperty("senderId", user.string("id"))
            addProperty("senderName", "${user.string("firstName")} ${user.string("lastName")}")
            addProperty("createdAt", Instant.now().toString())
            val recipients = sent.getAsJsonArray("recipients")
            addProperty("recipientsType", if (pupilId != null) "Teachers" else if (recipients == null) "All" else "Selected")
            add("recipients", recipients ?: JsonArray().apply { pupilId?.let(::add) })
            add(if (sent.string("messageType") in DATED) "startDate" else "dueDate", sent.get("date"))
            add("attachments", parts.filter { it.fileName != null }.map { part ->
                JsonObject().apply {
                    addProperty("id", backend.newId("att"))
                    addProperty("name", part.fileName)
                    backend.collection("messageFiles").add(JsonObject().apply {
                        addProperty("id", string("id"))
                        addProperty("messageId", id)
                        addProperty("data", Base64.getEncoder().encodeToString(part.data))
                    })
                }
            }.toJsonArray())
        }
        backend.collection("messages").add(message)
        if (sent.string("messageType") == "Payment") paymentRequestOf(message, amount)
        null
    }
    route("PUT", "api/SchoolClasses/{classId}/messages/{id}/note") {
        val message = visibleMessage()
        if (message.string("senderId") != user.string("id")) throw ApiError(403, "update_message.not_allowed")
        message.addProperty("note", body.string("note"))
        // Telling the recipients again makes the message unread for them.
        if (body.bool("notify")) message.add("readBy", JsonArray())
        null
    }
}

/** A payment request asks each pupil of the class for [amount], payable in the school's active ways. */
private fun Call.paymentRequestOf(message: JsonObject, amount: Double) {
    val now = Instant.now().toString()
    val classId = message.string("classId")!!
    val schoolId = backend.find("classes", "id", classId)?.string("schoolId")
    backend.collection("paymentRequests").add(JsonObject().apply {
        listOf("id" to message.string("id"), "schoolId" to schoolId, "classId" to classId, "reason" to message.string("topic"),
            "senderName" to message.string("senderName"), "currency" to "EUR", "createdAt" to now, "createdBy" to user.string("id"),
            "updatedAt" to now, "updatedBy" to user.string("id")).forEach { (key, value) -> addProperty(key, value) }
        addProperty("isClosed", false)
        add("methods", backend.collection("paymentMethods").map { it.asJsonObject }
            .filter { it.string("schoolId") == schoolId && it.bool("isActive") }.map { it.get("paymentMethod") }.toJsonArray())
    })
    backend.collection("pupils").map { it.asJsonObject }.filter { it.string("classId") == classId }.forEachIndexed { index, pupil ->
        backend.collection("paymentMembers").add(JsonObject().apply {
            listOf("id" to backend.newId("pm"), "paymentRequestId" to message.string("id"), "externalKey" to pupil.string("id"),
                "memberFirstName" to pupil.string("firstName"), "memberLastName" to pupil.string("lastName"),
                "referenceNumber" to "${message.string("id")}-${index + 1}", "createdAt" to now, "createdBy" to user.string("id"),
                "updatedAt" to now, "updatedBy" to user.string("id")).forEach { (key, value) -> addProperty(key, value) }
            addProperty("dueAmount", amount)
            addProperty("paidAmount", 0.0)
        })
    }
}

private val DATED = setOf("Event", "Excursion", "SchoolEvent", "Appointment", "Meeting")

private fun recipient(id: String?, name: String, isQuiet: Boolean) = JsonObject().apply {
    addProperty("id", id)
    addProperty("name", name)
    addProperty("isQuiet", isQuiet)
}

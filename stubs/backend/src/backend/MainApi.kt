package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Main screen and class tab: pupils of a class, system messages read. */
internal fun Backend.mainRoutes() {
    route("GET", "api/SchoolClasses/{classId}/pupils") {
        val classId = param("classId")
        if (classEntries(classId).none { it.string("itemType") == "Class" }) throw ApiError(403, "Only the class's teachers see its pupils")
        backend.collection("pupils").map { it.asJsonObject }.filter { it.string("classId") == classId }
            .map { it.without("parentId") }.toJsonArray()
    }
    route("POST", "api/SystemMessages/{id}/read") {
        val message = backend.find("systemMessages", "id", param("id")) ?: throw ApiError(404, "Unknown system message")
        message.string("classId")?.let { classEntries(it) }
        val readBy = message.getAsJsonArray("readBy") ?: JsonArray().also { message.add("readBy", it) }
        if (readBy.none { it.asString == user.string("id") }) readBy.add(user.string("id"))
        null
    }
}

/** The user's inventory entries for a class: 404 for an unknown class, 403 when there are none. */
internal fun Call.classEntries(classId: String): List<JsonObject> {
    if (backend.find("classes", "id", classId) == null) throw ApiError(404, "Unknown class")
    return entries().filter { it.string("schoolClassId") == classId }.ifEmpty { throw ApiError(403, "No access to this class") }
}

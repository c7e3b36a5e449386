package backend

import com.google.gson.JsonObject

/** Short class lists and timetables of a school, and the video calls of meetings. */
internal fun Backend.coreRoutes() {
    route("GET", "api/Schools/{schoolId}/classesShort") {
        schoolItems("classes").map { item -> JsonObject().apply { listOf("id", "name", "schoolId").forEach { add(it, item.get(it)) } } }
            .toJsonArray()
    }
    route("GET", "api/Schools/{schoolId}/timetables") { schoolItems("timetables").toJsonArray() }
    route("GET", "api/Meetings/{id}/videoCall") {
        user
        val meeting = backend.find("meetings", "id", param("id")) ?: throw ApiError(404, "not_found")
        val link = meeting.string("videoCallLink") ?: throw ApiError(400, "not_video_conference")
        JsonObject().apply { addProperty("link", link) }
    }
}

/** The items of a collection that belong to the school; 404 for an unknown school. */
private fun Call.schoolItems(collection: String): List<JsonObject> {
    user
    backend.find("schools", "id", param("schoolId")) ?: throw ApiError(404, "Unknown school")
    return backend.collection(collection).map { it.asJsonObject }.filter { it.string("schoolId") == param("schoolId") }
}

package backend

import com.google.gson.JsonObject

/** Push-token registration, what the sync workers fetch, and the tracking log. */
internal fun Backend.pushRoutes() {
    route("POST", "api/Push/register") {
        val token = body.string("token") ?: throw ApiError(400, "token.required")
        val registrations = backend.collection("pushRegistrations")
        registrations.removeAll { it.asJsonObject.string("token") == token }
        registrations.add(JsonObject().apply {
            addProperty("userId", user.string("id"))
            addProperty("token", token)
            addProperty("platform", body.string("platform"))
        })
        null
    }
    route("GET", "api/Pupils") {
        // The pupils the session's role sees: a parent's children, or the pupils of a teacher's classes.
        val entries = entries()
        val kind = if (backend.sessions.getValue(header("X-ZUMO-AUTH")!!).second == "PARENT") "Pupil" else "Class"
        val ids = entries.filter { it.string("itemType") == kind }.map { it.string("id") }
        backend.collection("pupils").map { it.asJsonObject }
            .filter { (if (kind == "Pupil") it.string("id") else it.string("classId")) in ids }
            .filter { query["classId"] == null || it.string("classId") == query["classId"] }
            .map { it.without("parentId") }.toJsonArray()
    }
    route("POST", "api/tracking") {
        backend.collection("trackingLogs").add(body)
        null
    }
}

package backend

import com.google.gson.JsonObject

/** Push-token registration, and what the push-triggered sync workers fetch. */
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
    route("GET", "api/sync/messages/{messageId}") {
        user
        backend.find("messages", "id", param("messageId")) ?: throw ApiError(404, "get_message.failed")
    }
}

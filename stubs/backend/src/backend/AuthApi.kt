package backend

import com.google.gson.JsonObject

/** Sign-in and account endpoints. */
internal fun Backend.authRoutes() {
    route("POST", "api/Users/login") {
        val email = body.string("email").orEmpty()
        val password = body.string("password").orEmpty()
        val user = backend.find("users", "email", email.lowercase())
        if (user == null || user.string("password") != password) throw ApiError(401, "Wrong email or password")
        login(user)
    }
    route("GET", "api/Users/checkToken") {
        JsonObject().apply {
            add("user", user.without("password", "roles"))
            add("tokens", tokensOf(user.string("id")!!))
        }
    }
    route("GET", "api/Users/loginTokens") { tokensOf(user.string("id")!!) }
}

/** Issues a token for each role of the user. */
internal fun Call.login(user: JsonObject): JsonObject {
    val tokens = JsonObject()
    user.getAsJsonArray("roles").forEach { role ->
        val token = backend.newId("token")
        backend.sessions[token] = user.string("id")!! to role.asString
        tokens.addProperty(role.asString, token)
    }
    return JsonObject().apply {
        add("user", user.without("password", "roles"))
        add("tokens", tokens)
    }
}

internal fun Backend.tokensOf(userId: String): JsonObject = JsonObject().apply {
    sessions.filterValues { it.first == userId }.forEach { (token, session) -> addProperty(session.second, token) }
}

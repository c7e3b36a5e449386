/*
 * Registers the sign-in routes. Both the email and password sign-in and the single sign-on end in
 * login(), which opens one session per role in backend.sessions, and later calls find their user
 * again through that token. The school's sign-in page redirects to redirect_uri with the identity
 * id, which loginSso or registerSso then looks up.
 */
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
            add("user", user.forApp())
            add("tokens", tokensOf(user.string("id")!!))
        }
    }
    route("GET", "api/Users/loginTokens") { tokensOf(user.string("id")!!) }
    route("POST", "api/Users/loginSso") {
        val userId = ssoIdentity(body.string("id")).string("userId") ?: throw ApiError(404, "No account for this sign-on")
        login(backend.find("users", "id", userId)!!)
    }
    route("POST", "api/Users/registerSso") {
        val identity = ssoIdentity(body.string("id"))
        if (identity.string("userId") != null) throw ApiError(400, "This sign-on already has an account")
        JsonObject().apply {
            addProperty("ssoToken", identity.string("id"))
            listOf("email", "firstName", "lastName").forEach { addProperty(it, identity.string(it)) }
        }
    }
    route("GET", "sso/{schoolId}/signin") { signInPage("") }
    route("POST", "sso/{schoolId}/signin") {
        val identity = backend.collection("ssoIdentities").map { it.asJsonObject }.firstOrNull {
            it.string("schoolId") == param("schoolId") && it.string("login") == form["login"] && it.string("password") == form["password"]
        } ?: return@route signInPage("Wrong login or password")
        Page(location = "${query["redirect_uri"]}?id=${identity.string("id")}")
    }
    route("GET", "api/Untis/login") {
        user
        val school = backend.find("ssoSchools", "id", query["school"].orEmpty())?.takeIf { it.string("provider") == "untis" }
            ?: throw ApiError(404, "Unknown Untis school")
        val token = backend.newId("untis")
        JsonObject().apply {
            addProperty("url", "https://${school.string("server")}/lesson/${query["lessonId"]}?token=$token")
            addProperty("token", token)
        }
    }
    route("POST", "api/Users/resendValidationEmail") { sendEmail(body.string("email"), "validation") }
    route("POST", "api/Users/resetPassword") { sendEmail(body.string("email"), "passwordReset") }
    route("POST", "api/Users/loginCode") {
        val code = (100000 + backend.newId("code").substringAfter('-').toInt() * 7919 % 900000).toString()
        user.addProperty("supportCode", code)
        JsonObject().apply { addProperty("code", code) }
    }
    route("POST", "api/Users/removeAccount") {
        if (user.string("email") != body.string("login") || user.string("password") != body.string("password")) {
            throw ApiError(403, "Wrong email or password")
        }
        user.addProperty("removalScheduled", true)
        user.addProperty("deleteReason", body.string("deleteReason"))
        JsonObject().apply { addProperty("removalScheduled", true) }
    }
}

private fun Call.ssoIdentity(id: String?) = backend.find("ssoIdentities", "id", id.orEmpty()) ?: throw ApiError(404, "Unknown sign-on")

/** The school's sign-in service: a form for the login and password it gave the user. */
private fun Call.signInPage(error: String): Page {
    val school = backend.find("ssoSchools", "id", param("schoolId")) ?: throw ApiError(404, "Unknown school")
    return Page("<html><body><h1>${school.string("name")}</h1><p>$error</p><form method=\"post\">" +
        "<input name=\"login\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>")
}

/** Records an email to a known user, as the backend would send it. */
private fun Call.sendEmail(email: String?, kind: String): Any? {
    backend.find("users", "email", email.orEmpty().lowercase()) ?: throw ApiError(404, "Unknown email address")
    backend.collection("sentEmails").add(JsonObject().apply {
        addProperty("email", email)
        addProperty("kind", kind)
    })
    return null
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
        add("user", user.forApp())
        add("tokens", tokens)
    }
}

/** The user as the app sees it: without password and roles, with the role it holds (a teacher's first). */
private fun JsonObject.forApp(): JsonObject = without("password", "roles").apply {
    val roles = this@forApp.getAsJsonArray("roles").map { it.asString }
    add("userRole", JsonObject().apply { addProperty("roleType", if ("TEACHER" in roles) "TEACHER" else roles.firstOrNull()) })
}

internal fun Backend.tokensOf(userId: String): JsonObject = JsonObject().apply {
    sessions.filterValues { it.first == userId }.forEach { (token, session) -> addProperty(session.second, token) }
}

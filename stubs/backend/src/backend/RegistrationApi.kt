/*
 * Invitation codes are matched by role, ignoring case. entryFor copies the first inventory entry
 * for the code's pupil or class and runs before the new user is stored, so a rejected code leaves
 * no user behind. join then adds the role with a session token, the school's inventory entry if
 * the user lacks it, and the copied entry.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Sign-up with invitation codes, joining a further child or class, and demo classes. */
internal fun Backend.registrationRoutes() {
    route("POST", "api/Registration/parent") { register(invitation(body.string("code"), "PARENT")) }
    route("POST", "api/Registration/teacher") { register(invitation(body.string("invitationCode"), "TEACHER")) }
    route("POST", "api/Registration/connectParent") { connect(invitation(body.string("code"), "PARENT")) }
    route("POST", "api/Registration/connectTeacher") { connect(invitation(body.string("invitationCode"), "TEACHER")) }
    route("POST", "api/Registration/demoClass") {
        val email = body.string("email") ?: throw ApiError(400, "email.required")
        val demoClass = JsonObject().apply {
            addProperty("id", backend.newId("class"))
            addProperty("name", "Demo class")
            addProperty("isPlusDemo", true)
        }
        backend.collection("classes").add(demoClass)
        backend.collection("demoClasses").add(JsonObject().apply {
            addProperty("email", email)
            addProperty("classId", demoClass.string("id"))
            addProperty("emailsSent", 1)
        })
        null
    }
    route("POST", "api/Registration/demoClass/resendEmail") {
        val demo = backend.find("demoClasses", "email", body.string("email").orEmpty()) ?: throw ApiError(404, "not_found")
        demo.addProperty("emailsSent", demo.get("emailsSent").asInt + 1)
        null
    }
    route("GET", "api/Registration/invitationCodePackage") {
        backend.find("appPackages", "error", query["error"].orEmpty())?.without("error") ?: throw ApiError(404, "not_found")
    }
}

/** The invitation code for the role; 404 for an unknown code or one for the other role. */
private fun Call.invitation(code: String?, role: String): JsonObject =
    backend.collection("invitationCodes").map { it.asJsonObject }
        .firstOrNull { it.string("code").equals(code, ignoreCase = true) && it.string("role") == role }
        ?: throw ApiError(404, "not_found")

/** Creates the user of the sign-up, who then has the code's child or class. */
private fun Call.register(invitation: JsonObject): JsonObject {
    val email = body.string("email")?.lowercase() ?: throw ApiError(400, "email.required")
    if (backend.find("users", "email", email) != null) throw ApiError(400, "['Email.used']")
    val role = invitation.string("role")!!
    val user = JsonObject().apply {
        addProperty("id", backend.newId("user"))
        addProperty("email", email)
        listOf("password", "firstName", "lastName", "title", "phone").forEach { add(it, body.get(it)) }
        addProperty("language", "en")
        addProperty("actorType", role)
        addProperty("isParentOrders", false)
        add("roles", JsonArray())
    }
    val entry = entryFor(user, invitation)
    backend.collection("users").add(user)
    body.string("ssoToken")?.let { backend.find("ssoIdentities", "id", it)?.addProperty("userId", user.string("id")) }
    join(user, entry, role)
    return user.without("password", "roles")
}

/** Gives the signed-in user the code's child or class. */
private fun Call.connect(invitation: JsonObject) = join(user, entryFor(user, invitation), invitation.string("role")!!)

/** Gives the user the role, a session for it, and the inventory entry with its school's, unless held. */
private fun Call.join(user: JsonObject, entry: JsonObject, role: String) {
    val roles = user.getAsJsonArray("roles")
    if (roles.none { it.asString == role }) {
        roles.add(role)
        backend.sessions[backend.newId("token")] = user.string("id")!! to role
    }
    val inventories = backend.collection("inventories").map { it.asJsonObject }
    if (inventories.none { it.string("userId") == user.string("id") && it.string("id") == entry.string("schoolId") }) {
        inventories.first { it.string("id") == entry.string("schoolId") && it.string("itemType") == "School" }
            .without("isFoxAdmin", "isCanCreateClasses", "hasUnreadNews")
            .apply { addProperty("userId", user.string("id")) }
            .let { backend.collection("inventories").add(it) }
    }
    backend.collection("inventories").add(entry)
}

/**
 * The user's copy of the code's pupil or class entry. A child has at most two parents; nobody joins
 * twice.
 */
private fun Call.entryFor(user: JsonObject, invitation: JsonObject): JsonObject {
    val id = invitation.string("pupilId") ?: invitation.string("classId")
    val entries = backend.collection("inventories").map { it.asJsonObject }.filter { it.string("id") == id }
    if (entries.any { it.string("userId") == user.string("id") }) {
        throw ApiError(400, if (invitation.has("pupilId")) "pupil.parent_alredy_assigned" else "already_exists")
    }
    if (invitation.has("pupilId") && entries.size >= 2) throw ApiError(400, "pupil.no_more_parents")
    return entries.first().deepCopy().apply {
        addProperty("userId", user.string("id"))
        if (!invitation.has("pupilId")) addProperty("teacherRole", "Teacher")
    }
}

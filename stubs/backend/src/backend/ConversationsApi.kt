/*
 * Registers the conversation and class-chat routes on Backend. Routes on a single conversation
 * resolve it through conversation(), which requires membership, and go through admin() where only
 * an ADMIN member may act. Answers are built fresh by view() and messageView() from the stored
 * conversation, its members array and the conversationMessages collection, so the read mark, pin
 * and role come from the caller's own member entry. A conversation counts as unread when a message
 * by someone else follows that read mark; with no mark, indexOfFirst gives -1 and every message is
 * checked. A class chat gains its classes' members only when its progress is first fetched after
 * user-groups is posted.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.Instant

/**
 * Conversations: the user's list per school (pinned first, then the latest message first), the
 * messages, members and their read marks and pins.
 */
internal fun Backend.conversationsRoutes() {
    route("GET", "api/conversations") {
        val page = query["page"]?.toInt() ?: 1
        val pageSize = query["pageSize"]?.toInt() ?: 10
        conversationsIn(schoolId()).drop((page - 1) * pageSize).take(pageSize).toJsonArray()
    }
    route("GET", "api/conversations/unread") {
        JsonObject().apply { addProperty("hasUnreadConversations", conversationsIn(schoolId()).any { it.bool("hasUnreadMessages") }) }
    }
    route("GET", "api/conversations/status") {
        (backend.find("schools", "id", schoolId()) ?: throw ApiError(404, "Unknown school")).string("conversationsStatus")
    }
    route("GET", "api/conversations/participants") {
        val schoolId = schoolId()
        val classIds = query["classesIds"]?.split(',')
        val entries = backend.collection("inventories").map { it.asJsonObject }
            .filter { it.string("schoolId") == schoolId && (classIds == null || it.string("schoolClassId") in classIds) }
        entries.mapNotNull { it.string("userId") }.distinct().mapNotNull { backend.find("users", "id", it) }
            .filter { query["roles"]?.split(',')?.contains(it.string("actorType")) ?: true }
            .filter { "${it.string("firstName")} ${it.string("lastName")}".contains(query["filter"].orEmpty(), true) }
            .map { user ->
                JsonObject().apply {
                    listOf("id", "firstName", "lastName").forEach { add(it, user.get(it)) }
                    addProperty("isPowerUser", user.string("actorType") != "PARENT")
                }
            }.toJsonArray()
    }
    route("GET", "api/conversations/classes") {
        val schoolId = schoolId()
        val ids = query["conversationId"]?.let { conversation(it).getAsJsonArray("classIds")?.map { id -> id.asString } }
        backend.collection("classes").map { it.asJsonObject }
            .filter { it.string("schoolId") == schoolId && (ids == null || it.string("id") in ids) }.toJsonArray()
    }
    route("POST", "api/conversations") {
        val schoolId = body.string("organizationId").orEmpty()
        checkSchool(schoolId)
        val members = JsonArray().apply {
            add(member(user.string("id")!!, "ADMIN"))
            body.getAsJsonArray("userIds").forEach { add(member(it.asString, "MEMBER")) }
        }
        val conversation = JsonObject().apply {
            addProperty("id", backend.newId("conversation"))
            addProperty("organizationId", schoolId)
            add("topic", body.get("topic"))
            add("notes", body.get("notes"))
            addProperty("createdBy", user.string("id"))
            addProperty("createdAt", Instant.now().toString())
            add("members", members)
        }
        backend.collection("conversations").add(conversation)
        view(conversation)
    }
    route("GET", "api/conversations/{id}") { view(conversation(param("id"))) }
    route("POST", "api/smart-class-chats") {
        val schoolId = body.string("organizationId").orEmpty()
        checkSchool(schoolId)
        val chat = JsonObject().apply {
            addProperty("id", backend.newId("conversation"))
            addProperty("organizationId", schoolId)
            add("topic", body.get("subject"))
            add("notes", body.get("description"))
            addProperty("createdBy", user.string("id"))
            addProperty("createdAt", Instant.now().toString())
            add("members", JsonArray().apply { add(member(user.string("id")!!, "ADMIN")) })
            add("classIds", JsonArray())
            addProperty("isStarted", false)
        }
        backend.collection("conversations").add(chat)
        view(chat)
    }
    route("POST", "api/smart-class-chats/{id}/user-groups") {
        val chat = admin(conversation(param("id")))
        JsonObject().apply {
            addProperty("id", backend.newId("progress"))
            addProperty("chatId", chat.string("id"))
            add("userGroups", body.get("userGroups"))
            addProperty("done", false)
            backend.collection("progress").add(this)
        }
    }
    /* A class leaves with those of its members that no remaining class brings; a chat without classes closes. */
    route("DELETE", "api/smart-class-chats/{id}/user-groups/{userGroupId}") {
        val chat = admin(conversation(param("id")))
        val classIds = chat.getAsJsonArray("classIds").apply { remove(JsonPrimitive(param("userGroupId"))) }.map { it.asString }
        fun usersOf(ids: List<String>) = backend.collection("inventories").map { it.asJsonObject }
            .filter { it.string("schoolClassId") in ids }.mapNotNull { it.string("userId") }
        val leaving = usersOf(listOf(param("userGroupId"))) - usersOf(classIds).toSet()
        chat.getAsJsonArray("members").removeAll { it.asJsonObject.string("role") != "ADMIN" && it.asJsonObject.string("userId") in leaving }
        if (classIds.isEmpty()) chat.addProperty("isClosed", true)
        null
    }
    /* The classes' members join the chat when the job runs, at the first look at its progress. */
    route("GET", "api/smart-class-chats/progress/{progressId}") {
        val progress = backend.find("progress", "id", param("progressId")) ?: throw ApiError(404, "Unknown progress")
        if (!progress.bool("done")) {
            val chat = conversation(progress.string("chatId")!!)
            val members = chat.getAsJsonArray("members")
            progress.getAsJsonArray("userGroups").map { it.asJsonObject.string("userGroupId")!! }.forEach { classId ->
                chat.getAsJsonArray("classIds").add(classId)
                backend.collection("inventories").map { it.asJsonObject }.filter { it.string("schoolClassId") == classId }
                    .mapNotNull { it.string("userId") }.distinct()
                    .filter { id -> members.none { it.asJsonObject.string("userId") == id } }
                    .forEach { members.add(member(it, "MEMBER")) }
            }
            progress.addProperty("done", true)
        }
        progress
    }
    route("POST", "api/smart-class-chats/{id}/start") {
        admin(conversation(param("id"))).addProperty("isStarted", true)
        null
    }
    route("POST", "api/conversations/{id}/pin") {
        memberOf(conversation(param("id"))).addProperty("pinned", body.bool("pinned"))
        null
    }
    route("POST", "api/conversations/{id}/readonly") {
        admin(conversation(param("id"))).addProperty("isReadOnlyForMembers", body.bool("isReadOnly"))
        null
    }
    route("POST", "api/conversations/{id}/state/{action}") {
        val conversation = conversation(param("id"))
        when (param("action")) {
            "read" -> memberOf(conversation).add("lastReadMessageId", messagesOf(conversation).lastOrNull()?.get("id"))
            "open", "close" -> admin(conversation).addProperty("isClosed", param("action") == "close")
            "leave" -> conversation.getAsJsonArray("members").remove(memberOf(conversation))
            else -> throw ApiError(404, "Unknown action")
        }
        null
    }
    route("GET", "api/conversations/{id}/participants") {
        val conversation = conversation(param("id"))
        conversation.members().map { member ->
            val user = backend.find("users", "id", member.string("userId")!!)
            JsonObject().apply {
                add("conversationId", conversation.get("id"))
                add("participantId", member.get("userId"))
                addProperty("role", member.role(conversation))
                addProperty("firstName", user?.string("firstName").orEmpty())
                addProperty("lastName", user?.string("lastName").orEmpty())
            }
        }.toJsonArray()
    }
    route("POST", "api/conversations/{id}/participants/{participantId}/role") {
        val members = admin(conversation(param("id"))).members()
        val member = members.firstOrNull { it.string("userId") == param("participantId") } ?: throw ApiError(404, "Not a participant")
        member.add("role", body.get("role"))
        null
    }
    route("DELETE", "api/conversations/{id}/participants/{participantId}") {
        val members = admin(conversation(param("id"))).getAsJsonArray("members")
        members.remove(members.firstOrNull { it.asJsonObject.string("userId") == param("participantId") })
        null
    }
    route("GET", "api/conversations/{id}/messages") {
        messagesOf(conversation(param("id"))).map { messageView(it) }.toJsonArray()
    }
    route("POST", "api/conversations/{id}/messages") {
        val conversation = conversation(param("id"))
        val member = memberOf(conversation)
        if (conversation.bool("isClosed") || member.role(conversation) == "READ_ONLY") throw ApiError(403, "You cannot post here")
        val message = JsonObject().apply {
            addProperty("id", backend.newId("message"))
            addProperty("conversationId", conversation.string("id"))
            addProperty("createdBy", user.string("id"))
            add("content", body.get("content"))
            add("inReplyToId", body.get("inReplyToId"))
            addProperty("createdAt", Instant.now().toString())
        }
        backend.collection("conversationMessages").add(message)
        member.addProperty("lastReadMessageId", message.string("id"))
        null
    }
}

private fun Call.schoolId() = query["organizationId"].orEmpty()

/** 403 when the user has no class, child or school entry in the school. */
private fun Call.checkSchool(schoolId: String) {
    if (entries().none { it.string("schoolId") == schoolId }) throw ApiError(403, "No access to this school")
}

/** The user's conversations in a school, as the list shows them. */
private fun Call.conversationsIn(schoolId: String): List<JsonObject> {
    checkSchool(schoolId)
    val userId = user.string("id")
    return backend.collection("conversations").map { it.asJsonObject }
        .filter { it.string("organizationId") == schoolId && it.members().any { member -> member.string("userId") == userId } }
        .map { view(it) }
        .sortedWith(compareByDescending<JsonObject> { it.bool("pinned") }.thenByDescending { Instant.parse(it.string("lastMessageDate")) })
}

private fun JsonObject.members() = getAsJsonArray("members").map { it.asJsonObject }

private fun member(userId: String, role: String) = JsonObject().apply {
    addProperty("userId", userId)
    addProperty("role", role)
}

/** A conversation the user is a member of: 404 when unknown, 403 otherwise. */
internal fun Call.conversation(id: String): JsonObject {
    val conversation = backend.find("conversations", "id", id) ?: throw ApiError(404, "Unknown conversation")
    memberOf(conversation)
    return conversation
}

internal fun Call.memberOf(conversation: JsonObject) =
    conversation.members().firstOrNull { it.string("userId") == user.string("id") } ?: throw ApiError(403, "Not a member")

private fun JsonObject.role(conversation: JsonObject) =
    if (string("role") != "ADMIN" && conversation.bool("isReadOnlyForMembers")) "READ_ONLY" else string("role")

internal fun Call.admin(conversation: JsonObject): JsonObject {
    if (memberOf(conversation).string("role") != "ADMIN") throw ApiError(403, "Only admins may do this")
    return conversation
}

internal fun Call.messagesOf(conversation: JsonObject) = backend.collection("conversationMessages").map { it.asJsonObject }
    .filter { it.string("conversationId") == conversation.string("id") }

/** The conversation with the user's own read mark, pin and role, and its latest message. */
private fun Call.view(conversation: JsonObject): JsonObject {
    val member = memberOf(conversation)
    val messages = messagesOf(conversation)
    val lastRead = messages.indexOfFirst { it.string("id") == member.string("lastReadMessageId") }
    val creator = backend.find("users", "id", conversation.string("createdBy")!!)
    return JsonObject().apply {
        listOf("id", "topic", "notes", "organizationId", "createdAt", "createdBy").forEach { add(it, conversation.get(it)) }
        addProperty("lastMessagePreview", messages.lastOrNull()?.string("content"))
        addProperty("lastMessageDate", messages.lastOrNull()?.string("createdAt") ?: conversation.string("createdAt"))
        addProperty("creatorFirstName", creator?.string("firstName").orEmpty())
        addProperty("creatorLastName", creator?.string("lastName").orEmpty())
        addProperty("isClosed", conversation.bool("isClosed"))
        addProperty("lastReadMessageId", member.string("lastReadMessageId"))
        addProperty("hasUnreadMessages", messages.drop(lastRead + 1).any { it.string("createdBy") != user.string("id") })
        addProperty("hasUserGroups", conversation.has("classIds"))
        addProperty("numberOfUserGroups", conversation.getAsJsonArray("classIds")?.size() ?: 0)
        addProperty("muteConversation", member.bool("muted"))
        addProperty("isReadOnlyForMembers", conversation.bool("isReadOnlyForMembers"))
        addProperty("numberOfParticipants", conversation.members().size)
        addProperty("numberOfAttachments", attachmentsOf(conversation.string("id")!!).size)
        addProperty("conversationUserRole", member.role(conversation))
        addProperty("pinned", member.bool("pinned"))
        addProperty("updatedBy", "")
        addProperty("deleted", false)
        addProperty("version", "1")
        addProperty("isActive", conversation.get("isStarted")?.asBoolean ?: true)
    }
}

private fun Call.messageView(message: JsonObject): JsonObject {
    val creator = backend.find("users", "id", message.string("createdBy")!!)
    val reply = message.string("inReplyToId")?.let { backend.find("conversationMessages", "id", it) }
    val replyCreator = reply?.let { backend.find("users", "id", it.string("createdBy")!!) }
    return JsonObject().apply {
        listOf("id", "conversationId", "createdBy", "content", "createdAt").forEach { add(it, message.get(it)) }
        addProperty("creatorFirstName", creator?.string("firstName").orEmpty())
        addProperty("creatorLastName", creator?.string("lastName").orEmpty())
        addProperty("isCreatorPowerUser", creator?.string("actorType") != "PARENT")
        addProperty("deleted", false)
        addProperty("isActive", true)
        addProperty("messageType", message.string("messageType") ?: "Text")
        add("params", message.getAsJsonArray("params") ?: JsonArray())
        addProperty("inReplyToId", reply?.string("id").orEmpty())
        addProperty("inReplyToPreview", reply?.string("content").orEmpty())
        addProperty("inReplyToCreatorFirstName", replyCreator?.string("firstName").orEmpty())
        addProperty("inReplyToCreatorLastName", replyCreator?.string("lastName").orEmpty())
        addProperty("inReplyToCreatedAt", (reply ?: message).string("createdAt"))
        addProperty("inReplyToUpdatedAt", (reply ?: message).string("createdAt"))
        addProperty("updatedAt", message.string("createdAt"))
        addProperty("updatedBy", "")
        addProperty("version", "1")
    }
}

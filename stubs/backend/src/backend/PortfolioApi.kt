/*
 * Activation creates a root folder item and one folder per pupil of the class, then stores the
 * root's id on the class's portfolio. The status route resolves the folder id to that root when no
 * pupilId is given, and to the child's folder under it when one is given. item() gates every read,
 * and a move checks the target before it rewrites the file's parentId and pupilId.
 */
package backend

import com.google.gson.JsonObject

/**
 * Portfolios: a class's status (active, for its organization too, its folder), activation by a
 * class admin, the folders and files of a class's portfolio (one folder a pupil) and moving a file.
 */
internal fun Backend.portfolioRoutes() {
    route("GET", "api/Portfolios/status") {
        val classId = query["classId"].orEmpty()
        val entries = classEntries(classId)
        val portfolio = backend.find("portfolios", "classId", classId)
        val isActive = portfolio?.bool("isActive") == true
        val pupilId = query["pupilId"]?.takeIf { it.isNotBlank() }
        val folderId = when {
            !isActive -> null
            pupilId == null -> portfolio?.string("folderId")
            entries.none { it.string("id") == pupilId } -> throw ApiError(403, "Not a child of this user")
            else -> items().firstOrNull { it.string("pupilId") == pupilId && it.string("parentId") == portfolio?.string("folderId") }?.string("id")
        }
        JsonObject().apply {
            addProperty("organizationId", query["organizationId"])
            addProperty("classId", classId)
            addProperty("isActive", isActive)
            addProperty("isActiveForOrganization", backend.find("schools", "id", query["organizationId"].orEmpty())?.bool("isPortfolioActive") == true)
            addProperty("portfoliosFolderId", folderId)
        }
    }
    route("POST", "api/Portfolios/activate") {
        val classId = body.string("classId").orEmpty()
        if (classEntries(classId).none { it.string("teacherRole") == "Admin" }) throw ApiError(403, "Only the class's admin activates its portfolio")
        val schoolClass = backend.find("classes", "id", classId)!!
        if (backend.find("schools", "id", schoolClass.string("schoolId").orEmpty())?.bool("isPortfolioActive") != true) {
            throw ApiError(403, "The organization has no portfolios")
        }
        val portfolio = backend.find("portfolios", "classId", classId)
            ?: JsonObject().apply { addProperty("classId", classId) }.also { backend.collection("portfolios").add(it) }
        if (portfolio.string("folderId") == null) {
            val root = addItem(classId, null, null, "Portfolios ${schoolClass.string("name")}")
            backend.collection("pupils").map { it.asJsonObject }.filter { it.string("classId") == classId }
                .forEach { addItem(classId, it.string("id"), root, "${it.string("firstName")} ${it.string("lastName")}") }
            portfolio.addProperty("folderId", root)
        }
        portfolio.addProperty("isActive", true)
        null
    }
    route("GET", "api/Portfolios/items/{id}") { item(param("id")) }
    route("GET", "api/Portfolios/items/{id}/children") {
        val folder = item(param("id"))
        items().filter { it.string("parentId") == folder.string("id") }.sortedBy { !it.bool("isFolder") }.toJsonArray()
    }
    route("PUT", "api/Portfolios/items/{id}/move") {
        val file = item(param("id"))
        val folder = item(body.string("folderId").orEmpty())
        when {
            file.bool("isFolder") || !folder.bool("isFolder") || file.string("classId") != folder.string("classId") ->
                throw ApiError(400, "Only a file moves, into a folder of its portfolio")
            folder.bool("isEditingDisabled") -> throw ApiError(403, "Editing is disabled in this folder")
            items().any { it.string("parentId") == folder.string("id") && it.string("name") == file.string("name") } ->
                throw ApiError(409, "already_exists")
        }
        file.addProperty("parentId", folder.string("id"))
        file.addProperty("pupilId", folder.string("pupilId"))
        file
    }
}

private fun Call.items() = backend.collection("portfolioItems").map { it.asJsonObject }

/** An item of a portfolio the user sees: the class's teachers all, a parent their child's. */
private fun Call.item(id: String): JsonObject {
    val item = backend.find("portfolioItems", "id", id) ?: throw ApiError(404, "Unknown item")
    val entries = classEntries(item.string("classId").orEmpty())
    if (entries.none { it.string("itemType") == "Class" || it.string("id") == item.string("pupilId") }) throw ApiError(403, "No access to this item")
    return item
}

private fun Call.addItem(classId: String, pupilId: String?, parentId: String?, name: String): String {
    val id = backend.newId("portfolio")
    backend.collection("portfolioItems").add(JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        addProperty("classId", classId)
        addProperty("pupilId", pupilId)
        addProperty("parentId", parentId)
        addProperty("isFolder", true)
    })
    return id
}

package backend

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The class drive: a tree of folders and files per class (driveItems) and its quota (drives). Teachers of the
 * class change it; a parent of a child in the class reads it. A share link (an app link) gives anyone the shared
 * item's file: a zip of the files in its tree.
 */
internal fun Backend.driveRoutes() {
    route("GET", "api/SchoolClasses/{classId}/drive") {
        val classId = param("classId")
        val write = canWrite(classId)
        val folderId = query["folderId"]?.takeIf { it.isNotEmpty() }
        val folder = folderId?.let { item(classId, it) }
        val items = driveItems(classId)
        JsonObject().apply {
            add("folder", folder)
            add("items", items.filter { it.string("parentId") == folderId }.toJsonArray())
            addProperty("accessType", if (write) "WRITE" else "READ")
            add("storage", JsonObject().apply {
                addProperty("used", items.sumOf { it.get("size")?.asLong ?: 0L })
                addProperty("max", backend.find("drives", "classId", classId)?.get("max")?.asLong ?: -1L)
                addProperty("isUnlimited", backend.find("drives", "classId", classId) == null)
            })
        }
    }
    route("POST", "api/SchoolClasses/{classId}/drive/folders") {
        val classId = param("classId")
        writable(classId)
        val parentId = body.string("parentId")?.takeIf { it.isNotEmpty() }
        parentId?.let { item(classId, it) }
        newItem(classId, parentId, body.string("name").orEmpty(), "folder")
    }
    route("PUT", "api/SchoolClasses/{classId}/drive/items/{id}") {
        writable(param("classId"))
        item(param("classId"), param("id")).apply {
            addProperty("name", body.string("name").orEmpty().ifBlank { throw ApiError(400, "name.required") })
            addProperty("updatedAt", Instant.now().toString())
        }
    }
    route("DELETE", "api/SchoolClasses/{classId}/drive/items/{id}") {
        val classId = param("classId")
        writable(classId)
        val deleted = item(classId, param("id"))
        val gone = mutableSetOf(deleted.string("id"))
        do {
            val more = driveItems(classId).filter { it.string("parentId") in gone && it.string("id") !in gone }
            more.forEach { gone += it.string("id") }
        } while (more.isNotEmpty())
        backend.collection("driveItems").removeAll { it.asJsonObject.string("id") in gone }
        deleted
    }
    route("POST", "api/SchoolClasses/{classId}/drive/items/{id}/move") {
        val classId = param("classId")
        writable(classId)
        val file = item(classId, param("id"))
        val target = item(classId, body.string("folderId").orEmpty())
        if (!target.bool("isEditingAllowed")) throw ApiError(403, "not_access")
        if (driveItems(classId).any { it.string("parentId") == target.string("id") && it.string("name") == file.string("name") }) {
            throw ApiError(409, "already_exists")
        }
        file.apply { addProperty("parentId", target.string("id")) }
    }
    route("POST", "api/SchoolClasses/{classId}/drive/items/{id}/share") {
        canWrite(param("classId"))
        val folder = item(param("classId"), param("id"))
        JsonObject().apply { addProperty("link", "https://school.example/drive/shared/${folder.string("id")}") }
    }
    route("GET", "drive/shared/{id}") {
        val shared = backend.find("driveItems", "id", param("id")) ?: throw ApiError(404, "not_found")
        answerHeader("Content-Disposition", "attachment; filename=\"${shared.string("name")}.zip\"")
        answerHeader("Content-Type", "application/zip")
        ByteArrayOutputStream().also { out -> ZipOutputStream(out).use { backend.zip(it, shared, "") } }.toByteArray()
    }
    route("POST", "api/SchoolClasses/{classId}/drive/items/{id}/download") {
        canWrite(param("classId"))
        val folder = item(param("classId"), param("id"))
        backend.collection("driveDownloads").add(JsonObject().apply {
            addProperty("folderId", folder.string("id"))
            addProperty("email", user.string("email"))
        })
        JsonObject().apply { addProperty("email", user.string("email")) }
    }
    route("GET", "api/SchoolClasses/{classId}/drive/importable") {
        writable(param("classId"))
        backend.collection("teachersToClasses").map { it.asJsonObject }
            .filter { it.string("teacherUserId") == user.string("id") && it.string("classId") != param("classId") }
            .flatMap { link -> driveItems(link.string("classId")!!).filter { it.string("parentId") == null && it.string("type") == "folder" } }
            .toJsonArray()
    }
    route("POST", "api/SchoolClasses/{classId}/drive/import") {
        val classId = param("classId")
        writable(classId)
        val source = backend.find("driveItems", "id", body.string("folderId").orEmpty()) ?: throw ApiError(404, "not_found")
        canWrite(source.string("classId")!!).takeIf { it } ?: throw ApiError(403, "not_access")
        val parentId = body.string("parentId")?.takeIf { it.isNotEmpty() }
        parentId?.let { item(classId, it) }
        copy(source, classId, parentId)
    }
}

private fun Backend.driveItems(classId: String) =
    collection("driveItems").map { it.asJsonObject }.filter { it.string("classId") == classId }

private fun Call.item(classId: String, id: String) =
    backend.driveItems(classId).firstOrNull { it.string("id") == id } ?: throw ApiError(404, "not_found")

/** Teachers of the class write; a parent of one of its children reads; anyone else is refused. */
private fun Call.canWrite(classId: String): Boolean {
    val userId = user.string("id")
    if (backend.collection("teachersToClasses").any { it.asJsonObject.string("classId") == classId && it.asJsonObject.string("teacherUserId") == userId }) return true
    if (backend.collection("pupils").any { it.asJsonObject.string("classId") == classId && it.asJsonObject.string("parentId") == userId }) return false
    throw ApiError(403, "not_access")
}

private fun Call.writable(classId: String) {
    if (!canWrite(classId)) throw ApiError(403, "not_access")
}

private fun Call.newItem(classId: String, parentId: String?, name: String, type: String, size: Long = 0) = JsonObject().apply {
    if (name.isBlank()) throw ApiError(400, "name.required")
    addProperty("id", backend.newId("drive"))
    addProperty("classId", classId)
    addProperty("parentId", parentId)
    addProperty("name", name)
    addProperty("type", type)
    addProperty("size", size)
    addProperty("updatedAt", Instant.now().toString())
    addProperty("isEditingAllowed", true)
    addProperty("isSharingAllowed", type == "folder")
    backend.collection("driveItems").add(this)
}

/** Adds a file to the zip, or each file in a folder's tree under the folder's path; a file's content is not kept, so its size in zero bytes stands for it. */
private fun Backend.zip(zip: ZipOutputStream, item: JsonObject, path: String) {
    if (item.string("type") == "file") {
        zip.putNextEntry(ZipEntry(path + item.string("name")))
        return zip.write(ByteArray(item.get("size")?.asInt ?: 0))
    }
    driveItems(item.string("classId")!!).filter { it.string("parentId") == item.string("id") }
        .forEach { zip(zip, it, "$path${item.string("name")}/") }
}

/** Copies a folder with all it holds into the class. */
private fun Call.copy(source: JsonObject, classId: String, parentId: String?): JsonObject {
    val copy = newItem(classId, parentId, source.string("name")!!, source.string("type")!!, source.get("size")?.asLong ?: 0)
    backend.driveItems(source.string("classId")!!).filter { it.string("parentId") == source.string("id") }
        .forEach { copy(it, classId, copy.string("id")) }
    return copy
}

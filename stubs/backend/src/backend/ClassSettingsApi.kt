/*
 * All routes except the logo download go through taughtClass(), so only a teacher of the class may
 * change it. A rename is also copied into the class's inventory entries, and filePart() takes the
 * upload as the bytes between the first blank line and the next boundary.
 */
package backend

import com.google.gson.JsonObject
import java.util.Base64

/** Class settings: a teacher of a class changes its name and school year, uploads and deletes its logo. */
internal fun Backend.classSettingsRoutes() {
    route("PUT", "api/SchoolClasses/{classId}") {
        val schoolClass = taughtClass(param("classId"))
        body.string("name")?.takeIf { it.isNotBlank() }?.let { name ->
            schoolClass.addProperty("name", name)
            backend.collection("inventories").map { it.asJsonObject }.filter { it.string("schoolClassId") == schoolClass.string("id") }
                .forEach { entry ->
                    entry.addProperty("schoolClassName", name)
                    if (entry.string("itemType") == "Class") entry.addProperty("name", name)
                }
        }
        body.get("schoolYearStart")?.let { schoolClass.add("schoolYearStart", it) }
        schoolClass
    }
    route("POST", "api/SchoolClasses/{classId}/logo") {
        val schoolClass = taughtClass(param("classId"))
        val id = backend.newId("logo")
        backend.collection("classLogos").add(JsonObject().apply {
            addProperty("id", id)
            addProperty("data", Base64.getEncoder().encodeToString(filePart()))
        })
        schoolClass.addProperty("pictureId", id)
        schoolClass
    }
    route("DELETE", "api/SchoolClasses/{classId}/logo") {
        taughtClass(param("classId")).apply { remove("pictureId") }
    }
    route("GET", "api/Files/ClassLogo/{id}") {
        val logo = backend.find("classLogos", "id", param("id")) ?: throw ApiError(404, "Unknown file")
        Base64.getDecoder().decode(logo.string("data"))
    }
}

/** A class the user teaches: 404 for an unknown class, 403 when the user is not its teacher. */
private fun Call.taughtClass(classId: String): JsonObject {
    val schoolClass = backend.find("classes", "id", classId) ?: throw ApiError(404, "Unknown class")
    backend.collection("teachersToClasses").map { it.asJsonObject }
        .firstOrNull { it.string("classId") == classId && it.string("teacherUserId") == user.string("id") }
        ?: throw ApiError(403, "Not a teacher of this class")
    return schoolClass
}

/** The content of the first part of a multipart request. */
private fun Call.filePart(): ByteArray {
    val boundary = ("\r\n--" + header("Content-Type").orEmpty().substringAfter("boundary=")).toByteArray()
    val start = bytes.indexOf("\r\n\r\n".toByteArray(), 0) + 4
    val end = bytes.indexOf(boundary, start)
    if (start < 4 || end < 0) throw ApiError(400, "No file")
    return bytes.copyOfRange(start, end)
}

private fun ByteArray.indexOf(part: ByteArray, from: Int): Int =
    (from..size - part.size).firstOrNull { i -> part.indices.all { this[i + it] == part[it] } } ?: -1

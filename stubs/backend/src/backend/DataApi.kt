package backend

import com.google.gson.JsonObject
import java.util.Base64

/** Inventory, schools, classes, teachers, school news, system messages and pupils. */
internal fun Backend.dataRoutes() {
    route("GET", "api/Inventories") { entries().map { it.without("userId") }.toJsonArray() }
    route("GET", "api/Inventories/{id}") {
        val id = param("id")
        entries().firstOrNull { it.string("id") == id }?.without("userId")
            ?: throw ApiError(if (backend.find("inventories", "id", id) == null) 404 else 403, "No access to $id")
    }
    route("GET", "api/Inventories/school/{schoolId}") {
        schoolEntries(param("schoolId")).map { it.without("userId") }.toJsonArray()
    }
    route("GET", "api/Inventories/school/{schoolId}/roles") {
        val entries = schoolEntries(param("schoolId"))
        JsonObject().apply {
            addProperty("isAdmin", entries.any { it.bool("isFoxAdmin") })
            addProperty("isTeacher", entries.any { it.string("itemType") == "Class" })
            addProperty("isParent", entries.any { it.string("itemType") == "Pupil" })
            addProperty("isSchoolHolder", entries.any { !it.string("schoolHolder").isNullOrEmpty() })
        }
    }
    route("GET", "api/SchoolClasses/{classId}") { schoolClass(param("classId")) }
    route("GET", "api/SchoolClasses/{classId}/teachers") { teachersOf(schoolClass(param("classId"))).toJsonArray() }
    route("POST", "api/SchoolClasses/{classId}/teachers") {
        val own = teachersOf(schoolClass(param("classId"))).map { it.asJsonObject }
            .firstOrNull { it.string("teacherUserId") == user.string("id") } ?: throw ApiError(403, "Not a teacher of this class")
        body.entrySet().filter { it.key !in setOf("id", "classId", "teacherUserId", "teacherRole") }
            .forEach { (key, value) -> own.add(key, value) }
        own
    }
    route("GET", "api/Schools/{schoolId}") { school(param("schoolId")) }
    route("GET", "api/Schools/{schoolId}/principals") { of("principals", school(param("schoolId"))).toJsonArray() }
    route("GET", "api/Schools/{schoolId}/info") { of("schoolInfo", school(param("schoolId"))).toJsonArray() }
    route("GET", "api/Files/SchoolInfoItem/{schoolId}/{infoId}/{fileId}") {
        val info = of("schoolInfo", school(param("schoolId"))).firstOrNull { it.asJsonObject.string("id") == param("infoId") }
        val file = backend.find("schoolInfoFiles", "id", param("fileId"))?.takeIf { info != null && it.string("schoolInfoId") == param("infoId") }
            ?: throw ApiError(404, "No such file")
        Base64.getDecoder().decode(file.string("data"))
    }
    route("GET", "api/Schools/{schoolId}/services") { of("foxServices", school(param("schoolId"))).toJsonArray() }
    route("GET", "api/SystemMessages") {
        val classIds = entries().mapNotNull { it.string("schoolClassId") }
        backend.collection("systemMessages").map { it.asJsonObject }
            .filter { it.string("classId").let { id -> id == null || id in classIds } && it.getAsJsonArray("readBy")?.any { id -> id.asString == user.string("id") } != true }
            .map { it.without("readBy") }.toJsonArray()
    }
    route("GET", "api/Pupils/{pupilId}") {
        val entries = entries()
        val pupil = backend.find("pupils", "id", param("pupilId")) ?: throw ApiError(404, "Unknown pupil")
        if (entries.none { it.string("id") == pupil.string("id") || it.string("schoolClassId") == pupil.string("classId") }) {
            throw ApiError(403, "No access to this pupil")
        }
        pupil.without("parentId")
    }
    route("GET", "api/Sso/{provider}/schools") {
        val search = query["search"].orEmpty()
        backend.collection("ssoSchools").map { it.asJsonObject }
            .filter { it.string("provider") == param("provider") && it.string("name").orEmpty().contains(search, true) }
            .map { it.without("provider") }.toJsonArray()
    }
}


/** The user's entries in a school: 404 for an unknown school, 403 when the user has none there. */
private fun Call.schoolEntries(schoolId: String): List<JsonObject> {
    val entries = entries().filter { it.string("schoolId") == schoolId }
    if (backend.find("schools", "id", schoolId) == null) throw ApiError(404, "Unknown school")
    return entries.ifEmpty { throw ApiError(403, "No access to this school") }
}

private fun Call.school(schoolId: String): JsonObject {
    schoolEntries(schoolId)
    return backend.find("schools", "id", schoolId)!!
}

/** A class the user has an entry for: 404 for an unknown class, 403 otherwise. */
private fun Call.schoolClass(classId: String): JsonObject {
    classEntries(classId)
    return backend.find("classes", "id", classId)!!
}

private fun Call.teachersOf(schoolClass: JsonObject) = of("teachersToClasses", schoolClass, "classId")

/** The items of [collection] that belong to [owner] through [field]. */
private fun Call.of(collection: String, owner: JsonObject, field: String = "schoolId") =
    backend.collection(collection).filter { it.asJsonObject.string(field) == owner.string("id") }

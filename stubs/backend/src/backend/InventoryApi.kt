package backend

import com.google.gson.JsonObject

/** The modules that the user's schools have switched off, and whether a school's plan has a feature. */
internal fun Backend.inventoryRoutes() {
    route("GET", "api/SchoolProperties/prohibited") {
        val schoolIds = entries().mapNotNull { it.string("schoolId") }.toSet()
        backend.collection("schoolModules").map { it.asJsonObject }
            .filter { it.string("schoolId") in schoolIds && !it.bool("active") }.toJsonArray()
    }
    route("GET", "api/Schools/{schoolId}/featureEnabled") {
        val school = entries().firstOrNull { it.string("id") == param("schoolId") } ?: throw ApiError(403, "No access to this school")
        JsonObject().apply { addProperty("isEnabled", !school.bool("isBasic")) }
    }
}

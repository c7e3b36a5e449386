package backend

/** The timetables a school shares with a role, each opened through its Untis school and lesson. */
internal fun Backend.timetableRoutes() {
    route("GET", "api/Schools/{schoolId}/timetables") {
        if (entries().none { it.string("schoolId") == param("schoolId") }) throw ApiError(403, "No access to this school")
        backend.collection("timetables").map { it.asJsonObject }
            .filter { it.string("schoolId") == param("schoolId") && it.getAsJsonArray("roles").any { role -> role.asString == query["role"] } }
            .map { it.without("schoolId", "roles") }.toJsonArray()
    }
}

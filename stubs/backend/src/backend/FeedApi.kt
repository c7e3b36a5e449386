package backend

import com.google.gson.JsonObject

/** The unseen markers of the activity feed: the user's whole feed, a class's, a child's. */
internal fun Backend.feedRoutes() {
    route("GET", "activity-feed-unseen/global") { unseen { true } }
    route("POST", "activity-feed-unseen/global/clear") { seen { true } }
    route("GET", "activity-feed-unseen/organization/{schoolId}/class/{classId}") { unseen { inClass(it) } }
    route("POST", "activity-feed-unseen/organization/{schoolId}/class/{classId}/clear") { seen { inClass(it) } }
    route("GET", "activity-feed-unseen/organization/{schoolId}/pupil/{pupilId}") { unseen { ofPupil(it) } }
    route("POST", "activity-feed-unseen/organization/{schoolId}/pupil/{pupilId}/clear") { seen { ofPupil(it) } }
}

private fun Call.inClass(item: JsonObject) =
    item.string("organizationId") == param("schoolId") && item.string("classId") == param("classId")

private fun Call.ofPupil(item: JsonObject) =
    item.string("organizationId") == param("schoolId") && item.string("pupilId") == param("pupilId")

private fun Call.feed(filter: (JsonObject) -> Boolean) = backend.collection("activityFeed").map { it.asJsonObject }
    .filter { it.string("userId") == user.string("id") && !it.bool("seen") && filter(it) }

/** The newest unseen item of the selection, by id; a null id when all are seen. */
private fun Call.unseen(filter: (JsonObject) -> Boolean) =
    JsonObject().apply { addProperty("id", feed(filter).lastOrNull()?.string("id")) }

private fun Call.seen(filter: (JsonObject) -> Boolean) = feed(filter).forEach { it.addProperty("seen", true) }

package backend

import com.google.gson.JsonObject

/**
 * Parent-teacher meeting days: their slots, booked by a child's parent (one child a slot), the
 * video room of a booked slot (opened by its teacher, then joined by the parent), a video lesson's
 * room (from its message's id) and the schools' remaining video units.
 */
internal fun Backend.meetingsRoutes() {
    route("GET", "api/SchoolClasses/{classId}/parentTeacherMeetings/{meetingId}/slots") {
        val pupilId = childOf()
        slotsOf(meeting()).map { slot ->
            JsonObject().apply {
                listOf("id", "startDate", "endDate").forEach { add(it, slot.get(it)) }
                addProperty("isBooked", slot.string("pupilId") != null)
                addProperty("isMine", pupilId != null && slot.string("pupilId") == pupilId)
            }
        }.toJsonArray()
    }
    route("POST", "api/SchoolClasses/{classId}/parentTeacherMeetings/{meetingId}/slots/{slotId}/book") {
        val pupilId = childOf() ?: throw ApiError(403, "Only parents book slots")
        val slot = slotsOf(meeting()).firstOrNull { it.string("id") == param("slotId") } ?: throw ApiError(404, "Unknown slot")
        if (slot.string("pupilId") != null) throw ApiError(409, "book_slot.already_booked")
        val pupil = backend.find("pupils", "id", pupilId)
        slot.addProperty("pupilId", pupilId)
        slot.addProperty("topic", "Meeting with ${pupil?.string("firstName") ?: pupilId}'s parents")
        null
    }
    route("GET", "api/meetings/{id}/videoCall") {
        val slot = backend.find("meetingSlots", "id", param("id"))?.takeIf { it.string("pupilId") != null }
            ?: throw ApiError(404, "Unknown meeting")
        val isTeacher = slot.string("teacherId") == user.string("id")
        if (!isTeacher && entries().none { it.string("id") == slot.string("pupilId") }) throw ApiError(403, "Not your meeting")
        val schoolId = backend.find("classes", "id", slot.string("classId")!!)?.string("schoolId")
        if ((videoUnits(schoolId)?.get("remaining")?.asInt ?: 1) <= 0) throw ApiError(400, "out_of_units")
        if (!slot.has("videoRoom")) {
            if (!isTeacher) throw ApiError(404, "meeting_not_started")
            slot.addProperty("videoRoom", "https://video.example/rooms/${backend.newId("meeting")}")
        }
        JsonObject().apply { addProperty("link", slot.string("videoRoom")) }
    }
    route("GET", "api/videoconference/MESSAGE/{id}") {
        val message = backend.find("messages", "id", param("id"))?.takeIf { it.bool("isVideoConference") }
            ?: throw ApiError(404, "No video lesson")
        classEntries(message.string("classId")!!)
        val schoolId = backend.find("classes", "id", message.string("classId")!!)?.string("schoolId")
        if ((videoUnits(schoolId)?.get("remaining")?.asInt ?: 1) <= 0) throw ApiError(400, "out_of_units")
        JsonObject().apply { addProperty("link", "https://video.example/lessons/${message.string("id")}") }
    }
    route("GET", "api/Schools/{schoolId}/featureUnits/{type}") {
        if (entries().none { it.string("schoolId") == param("schoolId") }) throw ApiError(403, "No access to this school")
        JsonObject().apply { add("remaining", videoUnits(param("schoolId"), param("type"))?.get("remaining")) }
    }
}

private fun Call.videoUnits(schoolId: String?, type: String = "videoCall") = backend.collection("featureUnits")
    .map { it.asJsonObject }.firstOrNull { it.string("schoolId") == schoolId && it.string("type") == type }

/** The child a parent asks for (403 for another's), or null for the class's teachers. */
private fun Call.childOf(): String? {
    classEntries(param("classId"))
    val pupilId = query["pupilId"]?.takeIf { it.isNotEmpty() } ?: return null
    if (entries().none { it.string("id") == pupilId && it.string("itemType") == "Pupil" }) throw ApiError(403, "Not your child")
    return pupilId
}

private fun Call.meeting() = backend.find("parentTeacherMeetings", "id", param("meetingId"))
    ?.takeIf { it.string("classId") == param("classId") } ?: throw ApiError(404, "Unknown meeting")

private fun Call.slotsOf(meeting: JsonObject) = backend.collection("meetingSlots").map { it.asJsonObject }
    .filter { it.string("meetingId") == meeting.string("id") }.sortedBy { it.string("startDate") }

/*
 * Payment requests, their members and payment descriptions are JSON objects in backend
 * collections, linked by id fields, and request() and member() run their classEntries and entries
 * checks before a handler reads or changes them. A member's paidAmount is a running sum: the
 * status in memberView and the totals in requestView are derived from it, and a manual cash
 * payment adds to it and appends a description. For bank transfer, requestView adds the EPC text,
 * which is encoded as a ZXing QR code and returned as a base64 PNG data URI, with the amount
 * formatted under Locale.ROOT.
 */
package backend

import com.google.gson.JsonPrimitive
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Payment requests (each one the payment message of the same id) and their members: the class's
 * teachers see and change all members, a parent sees the request and the own child's part, with
 * the school's bank account and an EPC QR code of the child's transfer.
 */
internal fun Backend.paymentRoutes() {
    route("GET", "api/Schools/{schoolId}/paymentRequests/{id}") { requestView(request()) }
    route("GET", "api/SchoolClasses/{classId}/paymentRequests") {
        teacherOf(param("classId"))
        backend.collection("paymentRequests").map { it.asJsonObject }.filter { it.string("classId") == param("classId") }
            .map { requestView(it) }.toJsonArray()
    }
    route("GET", "api/Schools/{schoolId}/paymentRequests/{id}/members") {
        val request = request()
        teacherOf(request.string("classId")!!)
        members(request).map { memberView(it) }.toJsonArray()
    }
    route("GET", "api/Schools/{schoolId}/paymentRequests/{id}/members/{key}") { memberView(member(request(), param("key"))) }
    route("GET", "api/Schools/{schoolId}/paymentRequests/{id}/members/{key}/payments") {
        val member = member(request(), param("key"))
        backend.collection("paymentDescriptions").map { it.asJsonObject }
            .filter { it.string("paymentRequestMemberId") == member.string("id") }.toJsonArray()
    }
    route("POST", "api/Schools/{schoolId}/paymentRequests/{id}/close") {
        val request = request()
        if (request.string("createdBy") != user.string("id")) throw ApiError(403, "Only the sender closes a payment")
        request.addProperty("isClosed", query["isClosed"].toBoolean())
        touch(request)
        null
    }
    route("POST", "api/Schools/{schoolId}/paymentRequests/{id}/reminder") {
        val request = request()
        teacherOf(request.string("classId")!!)
        if (request.bool("isClosed")) throw ApiError(400, "payment.closed")
        val open = members(request).filter { paid(it) < it.get("dueAmount").asFloat }.map { it.string("externalKey") }
        request.add("reminded", open.map { JsonPrimitive(it) }.toJsonArray())
        null
    }
    route("POST", "api/Schools/{schoolId}/paymentRequests/{id}/members/{key}/unpaid") {
        val request = request()
        teacherOf(request.string("classId")!!)
        val member = member(request, param("key"))
        backend.collection("paymentDescriptions").removeAll { it.asJsonObject.string("paymentRequestMemberId") == member.string("id") }
        member.addProperty("paidAmount", 0f)
        touch(member)
        null
    }
    route("POST", "api/PaymentRequests/{id}/members/{pupilId}/paidAmount") {
        val request = backend.find("paymentRequests", "id", param("id")) ?: throw ApiError(404, "Unknown payment")
        teacherOf(request.string("classId")!!)
        val member = member(request, param("pupilId"))
        val amount = body.get("amount").asFloat
        val paid = paid(member) + amount
        if (amount <= 0f || paid > member.get("dueAmount").asFloat + 0.001f) throw ApiError(400, "payment.amount_invalid")
        if (body.string("currency") != request.string("currency")) throw ApiError(400, "payment.currency_invalid")
        member.addProperty("paidAmount", paid)
        touch(member)
        backend.collection("paymentDescriptions").add(JsonObject().apply {
            addProperty("id", backend.newId("pd"))
            addProperty("paymentRequestMemberId", member.string("id"))
            addProperty("text1", member.string("memberFirstName"))
            addProperty("text2", member.string("memberLastName"))
            addProperty("amount", amount)
            addProperty("currency", request.string("currency"))
            addProperty("paymentMethod", "Cash")
            addProperty("isManual", true)
            addProperty("payerName", "${user.string("firstName")} ${user.string("lastName")}")
            addProperty("status", "Paid")
            addProperty("updatedAt", Instant.now().toString())
        })
        null
    }
    route("GET", "api/Schools/{schoolId}/paymentMethods") {
        if (entries().none { it.string("schoolId") == param("schoolId") }) throw ApiError(403, "No access to this school")
        backend.collection("paymentMethods").map { it.asJsonObject }.filter { it.string("schoolId") == param("schoolId") }
            .map { it.without("schoolId") }.toJsonArray()
    }
}

/** The request of the school, which the user sees as its class's teacher or a recipient's parent. */
private fun Call.request(): JsonObject {
    val request = backend.find("paymentRequests", "id", param("id"))?.takeIf { it.string("schoolId") == param("schoolId") }
        ?: throw ApiError(404, "Unknown payment")
    classEntries(request.string("classId")!!)
    return request
}

private fun Call.teacherOf(classId: String) {
    if (classEntries(classId).none { it.string("itemType") == "Class" }) throw ApiError(403, "Only the class's teachers")
}

private fun Call.members(request: JsonObject) =
    backend.collection("paymentMembers").map { it.asJsonObject }.filter { it.string("paymentRequestId") == request.string("id") }

/** A member by pupil: any to the class's teachers, only the own child to a parent. */
private fun Call.member(request: JsonObject, pupilId: String): JsonObject {
    val isTeacher = classEntries(request.string("classId")!!).any { it.string("itemType") == "Class" }
    if (!isTeacher && entries().none { it.string("id") == pupilId && it.string("itemType") == "Pupil" }) throw ApiError(403, "Not your child")
    return members(request).firstOrNull { it.string("externalKey") == pupilId } ?: throw ApiError(404, "Unknown member")
}

private fun paid(member: JsonObject) = member.get("paidAmount").asFloat

private fun Call.touch(item: JsonObject) {
    item.addProperty("updatedAt", Instant.now().toString())
    item.addProperty("updatedBy", user.string("id"))
}

private fun Call.memberView(member: JsonObject) = member.deepCopy().apply {
    val request = backend.find("paymentRequests", "id", member.string("paymentRequestId")!!)!!
    addProperty("organizationId", request.string("schoolId"))
    addProperty("currency", request.string("currency"))
    addProperty("status", when {
        paid(member) <= 0f -> "Open"
        paid(member) < member.get("dueAmount").asFloat -> "PartiallyPaid"
        else -> "Paid"
    })
}

/**
 * The request with its members' sums; a parent's child's reference, and the bank transfer's EPC QR
 * code of what the child still owes.
 */
private fun Call.requestView(request: JsonObject): JsonObject {
    val members = members(request)
    val child = members.firstOrNull { m -> entries().any { it.string("id") == m.string("externalKey") && it.string("itemType") == "Pupil" } }
    val amount = members.sumOf { it.get("dueAmount").asDouble }.toFloat()
    val paid = members.sumOf { paid(it).toDouble() }.toFloat()
    return request.without("classId", "schoolId", "bank", "methods", "reminded").apply {
        addProperty("organizationId", request.string("schoolId"))
        addProperty("organizationName", backend.find("schools", "id", request.string("schoolId")!!)?.string("name"))
        addProperty("externalKey", request.string("id"))
        addProperty("memberExternalKey", child?.string("externalKey"))
        addProperty("amount", amount)
        addProperty("paidAmount", paid)
        addProperty("dueAmount", amount - paid)
        addProperty("reference", child?.string("referenceNumber"))
        val bank = request.getAsJsonObject("bank")
        add("paymentMethods", request.getAsJsonArray("methods").map { method ->
            JsonObject().apply {
                addProperty("paymentMethod", method.asString)
                if (method.asString == "BankTransfer") {
                    listOf("bankAccountName", "bankIban", "bankBic").forEach { add(it, bank.get(it)) }
                    val rest = child?.let { it.get("dueAmount").asFloat - paid(it) } ?: 0f
                    addProperty("epcQrCode", epcQrCode(bank, rest, request.string("currency")!!, child?.string("referenceNumber"), request.string("reason")))
                }
            }
        }.toJsonArray())
    }
}

/** The EPC069-12 credit transfer text as a QR code, a PNG data URI. */
private fun epcQrCode(bank: JsonObject, amount: Float, currency: String, reference: String?, text: String?): String {
    val epc = listOf("BCD", "002", "1", "SCT", bank.string("bankBic"), bank.string("bankAccountName"), bank.string("bankIban"),
        currency + String.format(java.util.Locale.ROOT, "%.2f", amount), "", reference.orEmpty(), text.orEmpty()).joinToString("\n")
    val matrix = QRCodeWriter().encode(epc, BarcodeFormat.QR_CODE, 240, 240, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_BYTE_BINARY)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
}

/*
 * Stand-in for the app's REST backend, which cannot be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver with Gson) that keeps its state in memory, seeded from
 * stubs/backend/seed.json, and answers the endpoints that the app's Retrofit services call.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger

class Backend(private val port: Int = DEFAULT_PORT, private val seedFile: File = defaultSeed()) {

    val gson: Gson = GsonBuilder().serializeNulls().create()

    /** The collections of the seed (users, inventories, classes...), changed by the calls. */
    lateinit var data: JsonObject
        private set

    /** Issued auth tokens: token to user id and role. */
    val sessions = mutableMapOf<String, Pair<String, String>>()

    /** Every request served, as "METHOD path", for tests that check what was asked. */
    val requests = mutableListOf<String>()

    private val routes = mutableListOf<Route>()
    private val counter = AtomicInteger()

    init {
        reset()
        authRoutes()
        dataRoutes()
        conversationsRoutes()
        attachmentRoutes()
        registrationRoutes()
        pushRoutes()
        feedRoutes()
        inventoryRoutes()
        mainRoutes()
        messagesRoutes()
        messageCreateRoutes()
        meetingsRoutes()
        paymentRoutes()
        classSettingsRoutes()
        driveRoutes()
        portfolioRoutes()
        timetableRoutes()
        countriesRoutes()
    }

    /** Reloads the seed and forgets the sessions. */
    fun reset() = synchronized(this) {
        data = JsonParser.parseString(seedFile.readText()).asJsonObject
        sessions.clear()
        requests.clear()
    }

    fun start(): Backend {
        HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        return this
    }

    fun newId(prefix: String) = "$prefix-${counter.incrementAndGet()}"

    fun collection(name: String): JsonArray =
        data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }

    fun find(collection: String, field: String, value: String): JsonObject? =
        collection(collection).map { it.asJsonObject }.firstOrNull { it.string(field) == value }

    fun route(method: String, pattern: String, handler: Call.() -> Any?) {
        routes += Route(method, Regex(pattern.replace(Regex("\\{(\\w+)}"), "(?<$1>[^/]+)")), handler)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val method = exchange.requestMethod
        val (status, body) = try {
            synchronized(this) {
                requests += "$method $path"
                // A HEAD request is answered as its GET, without the body.
                val route = routes.firstOrNull { (it.method == method || method == "HEAD" && it.method == "GET") && it.pattern.matches(path) }
                    ?: throw ApiError(404, "Not found: $method $path")
                val match = route.pattern.matchEntire(path)!!
                val names = Regex("\\?<(\\w+)>").findAll(route.pattern.pattern).map { it.groupValues[1] }
                val call = Call(
                    this,
                    exchange,
                    names.associateWith { URLDecoder.decode(match.groups[it]!!.value, "UTF-8") },
                    query(exchange.requestURI.rawQuery),
                    exchange.requestBody.readBytes()
                )
                200 to route.handler(call)
            }
        } catch (e: ApiError) {
            e.status to JsonObject().apply { addProperty("message", e.message) }
        }
        val bytes = when (body) {
            is Page -> body.html.toByteArray()
            is ByteArray -> body
            else -> gson.toJson(body ?: JsonNull.INSTANCE).toByteArray()
        }
        if (body is Page) body.location?.let { exchange.responseHeaders.add("Location", it) }
        // A route may give its own type.
        exchange.responseHeaders.putIfAbsent("Content-Type", listOf(when (body) {
            is Page -> "text/html; charset=utf-8"
            is ByteArray -> "application/octet-stream"
            else -> "application/json; charset=utf-8"
        }))
        exchange.sendResponseHeaders(if (body is Page && body.location != null) 302 else status, if (method == "HEAD") -1 else bytes.size.toLong())
        exchange.responseBody.use { if (method != "HEAD") it.write(bytes) }
    }

    internal fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { part -> part.substringBefore('=') to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8") }

    private class Route(val method: String, val pattern: Regex, val handler: Call.() -> Any?)

    companion object {
        const val DEFAULT_PORT = 8765

        fun defaultSeed(): File = listOf(File("stubs/backend/seed.json"), File("../stubs/backend/seed.json"))
            .first { it.exists() }

        @JvmStatic
        fun main(args: Array<String>) {
            Backend(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            println("Backend on http://localhost:${args.firstOrNull() ?: DEFAULT_PORT}/")
        }
    }
}

/** A page for a browser; with a location, a redirect there. */
class Page(val html: String = "", val location: String? = null)

/** A refusal with an HTTP status and the message the app shows. */
class ApiError(val status: Int, message: String) : Exception(message)

/** One request: its path parameters, query, body and the user its token belongs to. */
class Call(
    val backend: Backend,
    private val exchange: HttpExchange,
    val params: Map<String, String>,
    val query: Map<String, String>,
    /** The request's bytes as sent; a file is answered as bytes. */
    val bytes: ByteArray
) {
    private val rawBody get() = bytes.toString(Charsets.UTF_8)

    val body: JsonObject by lazy {
        if (rawBody.isBlank()) JsonObject() else JsonParser.parseString(rawBody).asJsonObject
    }

    /** The fields of a submitted HTML form. */
    val form: Map<String, String> by lazy { backend.query(rawBody) }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun answerHeader(name: String, value: String) = exchange.responseHeaders.add(name, value)

    /** The signed-in user, from the X-ZUMO-AUTH token; 401 without a valid one. */
    val user: JsonObject by lazy {
        val session = backend.sessions[header("X-ZUMO-AUTH").orEmpty()] ?: throw ApiError(401, "Session expired")
        backend.find("users", "id", session.first) ?: throw ApiError(401, "Session expired")
    }

    fun param(name: String) = params.getValue(name)

    /** The signed-in user's inventory entries. */
    fun entries(): List<JsonObject> = backend.collection("inventories").map { it.asJsonObject }
        .filter { it.string("userId") == user.string("id") }
}

fun JsonObject.string(field: String): String? = get(field)?.takeIf { !it.isJsonNull }?.asString

fun JsonObject.bool(field: String): Boolean = get(field)?.takeIf { !it.isJsonNull }?.asBoolean ?: false

/** A copy without the fields the app must not see. */
fun JsonObject.without(vararg fields: String): JsonObject = deepCopy().apply { fields.forEach { remove(it) } }

fun List<JsonElement>.toJsonArray() = JsonArray().also { array -> forEach { array.add(it) } }

/*
 * Stand-in for the app's backend (the real one is not available here): a small in-memory HTTP
 * server on 127.0.0.1 that serves /api/v1/... as data/api/PrivaTiaApi.kt calls it. Every answer is
 * an ApiEnvelope {code, message, data}; state starts from seed.json beside this file and lives
 * only in memory. Nothing here approves a membership application or a verification (there is no
 * admin), and a paid activity stays unpaid.
 *
 * Alone: mvn -B test-compile exec:java [-Dexec.args="PORT"]   (default port 3001)
 */
package com.privatia.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** A refused call: the HTTP status, with a readable message for the app to show. */
class ApiError(val status: Int, message: String) : Exception(message)

/** One uploaded multipart part. */
class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = bytes.toString(Charsets.UTF_8)
}

/** What a route handler gets: path parameters, query, body and the signed-in user. */
class Call(
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val rawBody: ByteArray,
    private val contentType: String,
    val userId: String,
    val accessToken: String?,
) {
    val body: JsonObject by lazy {
        if (rawBody.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(rawBody.toString(Charsets.UTF_8)).jsonObject
    }
    val parts: List<Part> by lazy { parseMultipart(rawBody, contentType) }

    fun param(name: String) = params.getValue(name)
    fun part(name: String) = parts.firstOrNull { it.name == name }
    fun intQuery(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
}

class Router {
    private class Route(val method: String, val pattern: List<String>, val open: Boolean, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()

    fun get(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("GET", path, open, handler)
    fun post(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("POST", path, open, handler)
    fun put(path: String, handler: (Call) -> Any?) = add("PUT", path, false, handler)
    fun delete(path: String, handler: (Call) -> Any?) = add("DELETE", path, false, handler)

    private fun add(method: String, path: String, open: Boolean, handler: (Call) -> Any?) {
        routes += Route(method, path.split('/'), open, handler)
    }

    /** The route for method and path with its path parameters; literal segments win over {params}. */
    fun match(method: String, path: String): Triple<(Call) -> Any?, Map<String, String>, Boolean>? {
        val segments = path.split('/')
        return routes.filter { it.method == method && it.pattern.size == segments.size }
            .mapNotNull { route ->
                val params = mutableMapOf<String, String>()
                val fits = route.pattern.zip(segments).all { (p, s) ->
                    if (p.startsWith("{")) { params[p.trim('{', '}')] = s; true } else p == s
                }
                if (fits) route to params else null
            }
            .minByOrNull { (route, _) -> route.pattern.count { it.startsWith("{") } }
            ?.let { (route, params) -> Triple(route.handler, params, route.open) }
    }
}

class StubApiServer(
    port: Int = 0,
    accessTokenTtlSeconds: Long = 7200,
    seed: String = defaultSeed(),
) {
    val state = StubState(seed, accessTokenTtlSeconds)
    private val router = Router().apply {
        authRoutes(state)
        socialRoutes(state)
        chatRoutes(state)
        activityRoutes(state)
        notificationRoutes(state)
        membershipRoutes(state)
        mineRoutes(state)
        accountRoutes(state)
    }
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = Executors.newFixedThreadPool(4)
        createContext("/") { exchange -> handle(exchange) }
    }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v1/"

    fun start() = apply { server.start() }

    fun stop() {
        server.stop(0)
        (server.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            if (exchange.requestMethod == "GET" && path.startsWith("/uploads/")) {
                val upload = state.upload(path.removePrefix("/uploads/")) ?: throw ApiError(404, "文件不存在")
                exchange.responseHeaders.add("Content-Type", upload.contentType)
                exchange.sendResponseHeaders(200, upload.bytes.size.toLong())
                exchange.responseBody.use { it.write(upload.bytes) }
                return
            }
            if (!path.startsWith("/api/v1/")) throw ApiError(404, "接口不存在")
            val (handler, params, open) = router.match(exchange.requestMethod, path.removePrefix("/api/v1/"))
                ?: throw ApiError(404, "接口不存在")
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val userId = if (open) "" else state.userForToken(token) ?: throw ApiError(401, "登录已过期，请重新登录")
            val call = Call(
                params.mapValues { URLDecoder.decode(it.value, "UTF-8") },
                parseQuery(exchange.requestURI.rawQuery),
                exchange.requestBody.use { it.readBytes() },
                exchange.requestHeaders.getFirst("Content-Type").orEmpty(),
                userId,
                token,
            )
            val data = synchronized(state) { handler(call) }
            respond(exchange, 200, envelope(0, "ok", toJson(data)))
        } catch (e: ApiError) {
            respond(exchange, e.status, envelope(e.status, e.message.orEmpty(), JsonNull))
        } catch (e: Exception) {
            respond(exchange, 500, envelope(500, "服务器错误：${e.message}", JsonNull))
        }
    }

    private fun envelope(code: Int, message: String, data: JsonElement) = buildJsonObject {
        put("code", code)
        put("message", message)
        put("data", data)
    }

    private fun respond(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun defaultSeed(): String =
            StubApiServer::class.java.getResource("/seed.json")?.readText()
                ?: java.io.File("stubs/api-server/seed.json").readText()
    }
}

private fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

/** Splits a multipart/form-data body into its parts. */
private fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) return emptyList()
    // ISO-8859-1 maps every byte to one char, so offsets in the string are offsets in the bytes.
    val text = String(body, Charsets.ISO_8859_1)
    return text.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { chunk ->
        val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = chunk.substring(0, headerEnd)
        val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
        val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
        val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
        val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        val type = headers.lines().firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
        Part(name, fileName, type, content.toByteArray(Charsets.ISO_8859_1))
    }
}

/** Kotlin values (maps, lists, strings, numbers, booleans, JSON) as JSON. */
fun toJson(value: Any?): JsonElement = when (value) {
    null, Unit -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> kotlinx.serialization.json.JsonArray(value.map { toJson(it) })
    else -> JsonPrimitive(value.toString())
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 3001
    val server = StubApiServer(port).start()
    println("Stub API server on ${server.baseUrl} (seeded login: 13800000001 / 123456)")
    Thread.currentThread().join()
}

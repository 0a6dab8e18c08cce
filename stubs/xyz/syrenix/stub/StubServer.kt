// Stand-in for the SyreNix app's server (not the real one): an in-process HTTP server on 127.0.0.1
// that answers the endpoints T20ApiService declares, computed from state seeded by stubs/seed.json.
package xyz.syrenix.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Start with `val server = StubServer().start()`, point the app at it with
 * `System.setProperty("syrenix.apiBaseUrl", server.baseUrl)` (or `server.useAsApiBaseUrl()`),
 * and `server.stop()` at the end. [state] holds everything the server knows; [requests] lists
 * what it was asked.
 */
class StubServer(seedFile: File = defaultSeedFile()) {
    val state = StubState.load(seedFile)

    /** Every request received, in order, as "METHOD path?query" with the path below the base URL. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private val routes = Routes().also {
        contentRoutes(it, state)
        liveExamRoutes(it, state)
        trackerRoutes(it, state)
        t20AiRoutes(it, state)
        videoMediaRoutes(it, state)
    }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int get() = checkNotNull(server) { "StubServer not started" }.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v1/"

    fun start(): StubServer {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** Sets the system property the app reads its base URL from to this server. */
    fun useAsApiBaseUrl(): StubServer {
        System.setProperty("syrenix.apiBaseUrl", baseUrl)
        return this
    }

    private fun handle(ex: HttpExchange) {
        val rawPath = ex.requestURI.rawPath
        val rawQuery = ex.requestURI.rawQuery
        val rel = rawPath.removePrefix(PREFIX)
        requests += ex.requestMethod + " " + rel + (rawQuery?.let { "?$it" } ?: "")
        val reply = try {
            val body = ex.requestBody.readBytes()
            if (!rawPath.startsWith(PREFIX)) throw HttpError(404, "Not found.")
            val call = Call(
                ex.requestMethod.uppercase(),
                rel.split('/').filter { it.isNotEmpty() }.map { decode(it) },
                parseQuery(rawQuery),
                ex.requestHeaders.getFirst("Authorization"),
                ex.requestHeaders.getFirst("Content-Type"),
                body,
                state,
                "http://127.0.0.1:${ex.localAddress.port}$PREFIX",
            )
            val result = synchronized(state) { routes.dispatch(call) }
            result as? Reply ?: Reply(200, result)
        } catch (e: HttpError) {
            Reply(e.status, buildMap { put("message", e.message); e.errors?.let { put("errors", it) } })
        } catch (e: Exception) {
            Reply(500, mapOf("message" to "Server error: $e"))
        }
        val bytes = reply.body as? ByteArray ?: GSON.toJson(reply.body ?: emptyMap<String, Any>()).toByteArray()
        ex.responseHeaders.set("Content-Type", reply.contentType)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PREFIX = "/api/v1/"

        /** stubs/seed.json under the working directory (Maven runs with the project root) or above it. */
        fun defaultSeedFile(): File {
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/seed.json")
                if (f.isFile) return f
                dir = dir.parentFile
            }
            error("stubs/seed.json not found from ${File("").absolutePath}")
        }

        private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

        private fun parseQuery(q: String?): Map<String, String> =
            q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('=')
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
    }
}

val GSON: Gson = GsonBuilder().disableHtmlEscaping().create()

class HttpError(val status: Int, override val message: String, val errors: Map<String, List<String>>? = null) :
    RuntimeException(message)

/** A reply other than 200 with a JSON body: another status, or raw bytes of another type. */
class Reply(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8")

fun validation(field: String, message: String): Nothing = throw HttpError(422, message, mapOf(field to listOf(message)))

/** One uploaded form part. */
class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

class Call(
    val method: String,
    val path: List<String>,
    val query: Map<String, String>,
    authorization: String?,
    private val contentType: String?,
    val body: ByteArray,
    private val state: StubState,
    /** The base URL this call came in on, for links the reply carries. */
    val baseUrl: String,
) {
    val params = mutableMapOf<String, String>()
    val token: String? = authorization?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
    val user: User? get() = state.userForToken(token)

    fun requireUser(): User = user ?: throw HttpError(401, "Unauthenticated.")

    fun requireModerator(): User = requireUser().also {
        if (!it.isAdmin && !it.canModerateAi) throw HttpError(403, "This action is unauthorized.")
    }

    fun param(name: String): String = params.getValue(name)
    fun intParam(name: String): Int = param(name).toIntOrNull() ?: throw HttpError(404, "Not found.")
    fun queryInt(name: String): Int? = query[name]?.takeIf { it.isNotBlank() }?.let {
        it.toIntOrNull() ?: validation(name, "The $name must be an integer.")
    }

    val isMultipart: Boolean get() = contentType?.startsWith("multipart/", ignoreCase = true) == true

    fun json(): JsonObject = try {
        if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
    } catch (e: Exception) {
        throw HttpError(400, "Malformed JSON body.")
    }

    fun str(o: JsonObject, key: String): String? = o.get(key)?.takeIf { !it.isJsonNull }?.asString

    val parts: Map<String, Part> by lazy { if (isMultipart) parseMultipart() else emptyMap() }

    /** A text field, from the multipart form or the JSON body. */
    fun field(name: String): String? =
        if (isMultipart) parts[name]?.takeIf { it.fileName == null }?.text else str(json(), name)

    private fun parseMultipart(): Map<String, Part> {
        val boundary = contentType!!.split(';').map { it.trim() }.firstOrNull { it.startsWith("boundary=") }
            ?.substringAfter('=')?.trim('"') ?: throw HttpError(400, "Missing multipart boundary.")
        // ISO-8859-1 maps each byte to one char, so indices carry over to the bytes.
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.associate { chunk ->
            val c = chunk.removePrefix("\r\n")
            val head = c.substringBefore("\r\n\r\n")
            val content = c.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val headers = head.split("\r\n").associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val disposition = headers["content-disposition"].orEmpty()
            fun attr(n: String) = Regex("""\b$n="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val name = attr("name") ?: ""
            val fileName = attr("filename")?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }
            name to Part(name, fileName, headers["content-type"], content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}

class Routes {
    private class Route(val method: String, val pattern: List<String>, val handler: (Call) -> Any?)

    private val list = mutableListOf<Route>()

    fun get(pattern: String, handler: (Call) -> Any?) = add("GET", pattern, handler)
    fun post(pattern: String, handler: (Call) -> Any?) = add("POST", pattern, handler)

    private fun add(method: String, pattern: String, handler: (Call) -> Any?) {
        list += Route(method, pattern.split('/'), handler)
    }

    fun dispatch(call: Call): Any? {
        var pathKnown = false
        for (r in list) {
            if (r.pattern.size != call.path.size) continue
            val params = mutableMapOf<String, String>()
            val matches = r.pattern.indices.all { i ->
                val p = r.pattern[i]
                if (p.startsWith("{")) { params[p.trim('{', '}')] = call.path[i]; true } else p == call.path[i]
            }
            if (!matches) continue
            pathKnown = true
            if (r.method != call.method) continue
            call.params += params
            return r.handler(call)
        }
        if (pathKnown) throw HttpError(405, "Method not allowed.")
        throw HttpError(404, "Not found.")
    }
}

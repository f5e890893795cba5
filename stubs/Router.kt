// Stand-in for the real backend (it can't be had here): a tiny router over "a/{id}/b" patterns, the
// request/response types the endpoint files work with, and a multipart/form-data reader.
package uk.belrira.stubs

import com.sun.net.httpserver.Headers
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Ends a request with [status] and the body {"message": message}. */
class HttpError(val status: Int, message: String) : RuntimeException(message)

/** A raw answer (pages, files, images); handlers that return JSON just return a JsonElement. */
class StubResponse(val status: Int, val contentType: String, val body: ByteArray) {
    companion object {
        fun html(body: String, status: Int = 200) = StubResponse(status, "text/html; charset=utf-8", body.toByteArray())
        fun bytes(contentType: String, body: ByteArray) = StubResponse(200, contentType, body)
    }
}

/** One uploaded part of a multipart body: a form field ([fileName] null) or a file. */
class Part(val name: String, val fileName: String?, val contentType: String, val bytes: ByteArray) {
    val text: String get() = bytes.toString(Charsets.UTF_8)
}

class StubRequest(
    val store: StubStore,
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Headers,
    val body: ByteArray,
) {
    /** Path parameters of the matched route ("{id}" -> value). */
    var params: Map<String, String> = emptyMap()
        internal set

    /** Links handed out point back at the host the client used (emulator, device or 127.0.0.1). */
    val base: String get() = "http://" + (headers.getFirst("Host") ?: "127.0.0.1")

    fun param(name: String): String = params.getValue(name)

    /** The JSON body as an object; a blank body counts as {}. */
    fun json(): JsonObject {
        val text = body.toString(Charsets.UTF_8)
        if (text.isBlank()) return JsonObject(emptyMap())
        return runCatching { lenient.parseToJsonElement(text) }.getOrNull() as? JsonObject
            ?: throw HttpError(400, "Telo zahteve ni veljaven JSON objekt.")
    }

    val isMultipart: Boolean get() = headers.getFirst("Content-Type").orEmpty().startsWith("multipart/form-data")

    fun parts(): List<Part> {
        val type = headers.getFirst("Content-Type").orEmpty()
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
            ?: throw HttpError(400, "Pričakovan je multipart/form-data.")
        return readMultipart(body, boundary)
    }

    fun files(): List<Part> = parts().filter { it.fileName != null }

    fun field(name: String): String? = parts().firstOrNull { it.name == name && it.fileName == null }?.text

    /** The signed-in user, from the bearer token; 401 when there is none or it has expired. */
    val user: JsonObject by lazy {
        val token = headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        store.userForAccessToken(token) ?: throw HttpError(401, "Seja je potekla. Prijavite se znova.")
    }

    val userId: String get() = user.str("id")!!

    /** Any signed-in user who isn't a print customer. */
    fun staff(): JsonObject = user.also { if (it.str("role") == "customer") throw HttpError(403, "Za to nimate dovoljenja.") }

    fun admin(): JsonObject = user.also { if (it.str("role") != "admin") throw HttpError(403, "Na voljo samo administratorjem.") }

    companion object {
        val lenient = Json { ignoreUnknownKeys = true; isLenient = true }

        fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val key = it.substringBefore('=')
                val value = it.substringAfter('=', "")
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
    }
}

typealias Handler = (StubRequest) -> Any

/** Routes "GET locations/{id}/overview" style patterns; the pattern with more fixed segments wins. */
class Router {
    private class Route(val method: String, val segments: List<String>, val handler: Handler) {
        val fixed = segments.count { !it.startsWith("{") }
    }

    private val routes = mutableListOf<Route>()

    fun on(method: String, pattern: String, handler: Handler) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    fun get(pattern: String, handler: Handler) = on("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = on("POST", pattern, handler)
    fun put(pattern: String, handler: Handler) = on("PUT", pattern, handler)
    fun patch(pattern: String, handler: Handler) = on("PATCH", pattern, handler)
    fun delete(pattern: String, handler: Handler) = on("DELETE", pattern, handler)

    /** Runs the matching handler: 404 when no pattern fits the path, 405 when only the method differs. */
    fun dispatch(request: StubRequest): Any {
        val segments = request.path.trim('/').split('/')
        val matching = routes.mapNotNull { route -> match(route.segments, segments)?.let { route to it } }
        if (matching.isEmpty()) throw HttpError(404, "Ni najdeno: ${request.path}")
        val (route, params) = matching.filter { it.first.method == request.method }.maxByOrNull { it.first.fixed }
            ?: throw HttpError(405, "Metoda ${request.method} ni podprta za ${request.path}.")
        request.params = params
        return route.handler(request)
    }

    private fun match(pattern: List<String>, segments: List<String>): Map<String, String>? {
        if (pattern.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        for ((p, s) in pattern.zip(segments)) {
            if (p.startsWith("{")) params[p.trim('{', '}')] = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
            else if (p != s) return null
        }
        return params
    }
}

/** Splits a multipart/form-data body at its boundary lines into parts. */
fun readMultipart(body: ByteArray, boundary: String): List<Part> {
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<Part>()
    var start = indexOf(body, delimiter, 0)
    while (start >= 0) {
        var from = start + delimiter.size
        // "--" after the boundary closes the body.
        if (from + 1 < body.size && body[from] == '-'.code.toByte() && body[from + 1] == '-'.code.toByte()) break
        from += 2 // CRLF after the boundary line
        val next = indexOf(body, delimiter, from)
        if (next < 0) break
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), from)
        if (headerEnd < 0 || headerEnd > next) break
        val headerText = String(body, from, headerEnd - from, Charsets.UTF_8)
        val content = body.copyOfRange(headerEnd + 4, next - 2) // drop the CRLF before the next boundary
        val headers = headerText.split("\r\n").associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val disposition = headers["content-disposition"].orEmpty()
        fun attribute(name: String) = Regex("$name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        parts += Part(
            name = attribute("name").orEmpty(),
            fileName = attribute("filename"),
            contentType = headers["content-type"] ?: "text/plain",
            bytes = content,
        )
        start = next
    }
    return parts
}

private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..haystack.size - needle.size) {
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}

/** Encodes a handler's result; JsonElement and StubResponse pass as they are. */
internal fun encodeResult(result: Any): StubResponse = when (result) {
    is StubResponse -> result
    is JsonElement -> StubResponse(200, "application/json; charset=utf-8", result.toString().toByteArray())
    else -> StubResponse(200, "application/json; charset=utf-8", toJson(result).toString().toByteArray())
}

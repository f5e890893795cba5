// Stand-in for the real backend (it can't be had here): a small in-memory HTTP server that answers
// the app's REST calls under <url>/api/v1/... from seeded demo records. Used by the Robolectric tests
// (start(0) on 127.0.0.1) and to run the app locally (main). Socket.IO events: StubRealtime.
package uk.belrira.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class StubServer(val store: StubStore = StubStore()) {
    private val api = Router()
    private val pages = Router()
    private var server: HttpServer? = null
    private val realtime = StubRealtime(store)

    /** Base URL without /api/v1, e.g. http://127.0.0.1:41234 (what `belrira.apiBaseUrl` takes). */
    var url: String = ""
        private set

    /** Base URL of the Socket.IO side, on its own port (what `belrira.wsBaseUrl` takes). */
    val wsUrl: String get() = realtime.url

    init {
        authRoutes(api, store)
        userRoutes(api, store)
        locationRoutes(api, store)
        deviceRoutes(api, store)
        salesRoutes(api, store)
        issueRoutes(api, store)
        placementRoutes(api, store)
        printRoutes(api, store)
        chatRoutes(api, store)
        assistantRoutes(api, store)
        suggestionRoutes(api, store)
        pageRoutes(pages, store)
    }

    /** Listens on 127.0.0.1:[port] (0 = any free port); Socket.IO on [wsPort] (0 = any free port). */
    fun start(port: Int = 0, wsPort: Int = 0): StubServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        url = "http://127.0.0.1:${http.address.port}"
        realtime.start(wsPort)
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        realtime.stop()
    }

    private fun handle(exchange: HttpExchange) {
        val response = try {
            val rawPath = exchange.requestURI.rawPath
            val (router, path) = if (rawPath.startsWith("/api/v1/")) api to rawPath.removePrefix("/api/v1/") else pages to rawPath
            val request = StubRequest(
                store, exchange.requestMethod.uppercase(), path,
                StubRequest.parseQuery(exchange.requestURI.rawQuery), exchange.requestHeaders, exchange.requestBody.readBytes(),
            )
            synchronized(store) { encodeResult(router.dispatch(request)) }
        } catch (e: HttpError) {
            encodeResult(jsonOf("message" to e.message)).let { StubResponse(e.status, it.contentType, it.body) }
        } catch (e: Exception) {
            encodeResult(jsonOf("message" to "Napaka strežnika: $e")).let { StubResponse(500, it.contentType, it.body) }
        }
        exchange.responseHeaders.set("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        if (response.body.isNotEmpty()) exchange.responseBody.write(response.body)
    }
}

/**
 * Runs the stand-in on 127.0.0.1 at the port given as the first argument (default 8080) until the
 * process is stopped; point the app at it with -Dbelrira.apiBaseUrl=<printed base without /api/v1>
 * (an emulator reaches the host's loopback through its host alias).
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8080
    val server = StubServer().start(port)
    println("Belrira stand-in backend: ${server.url}/api/v1, Socket.IO ${server.wsUrl}")
    seededAccounts.forEach { (email, password) -> println("  $email / $password") }
}

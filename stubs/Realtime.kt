// Stand-in for the real backend (it can't be had here): the Socket.IO side. A client connects with
// auth {token} (a valid access token) and the query tenantId, and joins that tenant's room; the
// endpoint files push events to the room through StubStore.emit.
package uk.belrira.stubs

import com.corundumstudio.socketio.AuthTokenResult
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.InetAddress
import java.net.ServerSocket

class StubRealtime(private val store: StubStore) {
    private var server: SocketIOServer? = null
    private val mapper = ObjectMapper()

    /** Base URL of the Socket.IO server, e.g. http://127.0.0.1:41235 (what `belrira.wsBaseUrl` takes). */
    var url: String = ""
        private set

    /** Listens on 127.0.0.1:[port] (0 = any free port) and hooks itself into [StubStore.emit]. */
    fun start(port: Int = 0): StubRealtime {
        val config = Configuration().apply {
            hostname = "127.0.0.1"
            this.port = if (port != 0) port else ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
            bossThreads = 1
            workerThreads = 2
        }
        val io = SocketIOServer(config)
        io.getNamespace("").addAuthTokenListener { data, _ ->
            val token = (data as? Map<*, *>)?.get("token") as? String
            if (synchronized(store) { store.userForAccessToken(token) } != null) AuthTokenResult.AuthTokenResultSuccess
            else AuthTokenResult(false, mapOf("message" to "Seja je potekla. Prijavite se znova."))
        }
        io.addConnectListener { client -> client.handshakeData.getSingleUrlParam("tenantId")?.let { client.joinRoom(it) } }
        io.start()
        server = io
        url = "http://127.0.0.1:${config.port}"
        store.realtimeSink = { event, payload -> io.getRoomOperations(store.tenantId).sendEvent(event, mapper.readTree(payload.toString())) }
        return this
    }

    fun stop() {
        store.realtimeSink = { _, _ -> }
        server?.stop()
        server = null
    }
}


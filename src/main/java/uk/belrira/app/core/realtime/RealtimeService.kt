/*
 * Keeps a Socket.IO connection for one tenant and turns its events into Compose state, SharedFlow
 * emissions and calls into the chat store and alert coordinator. connect tears down any earlier
 * socket, registers every listener, then connects. reconnectIfNeeded either refreshes over the
 * live socket or rebuilds it. Issue lists reach the coordinator either from a pushed payload or
 * from an HTTP fetch. Every listener moves onto the main scope before it touches state.
 */
package uk.belrira.app.core.realtime

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import uk.belrira.app.core.alerts.AlertCoordinator
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.config.AppConfig
import uk.belrira.app.core.contract.AssistantMessageDeltaPayload
import uk.belrira.app.core.contract.AssistantMessageUpdatedPayload
import uk.belrira.app.core.contract.ChatConversationEventPayload
import uk.belrira.app.core.contract.ChatMessageEventPayload
import uk.belrira.app.core.contract.IssuesResponse
import uk.belrira.app.core.contract.PrintOrderChangedPayload

class RealtimeService(
    private val api: ApiClient,
    private val auth: AuthService,
    private val coordinator: AlertCoordinator,
    internal val chat: ChatStore,
) {
    var isConnected: Boolean by mutableStateOf(false)
        internal set
    /**
     * Only ever incremented, once per app-suggestion:changed event, so observers react to the
     * value changing rather than to the number itself.
     */
    var suggestionChangeCount: Int by mutableIntStateOf(0)
        internal set
    var lastError: String? by mutableStateOf(null)
        internal set

    // Socket events are exposed as SharedFlows so several collectors can observe them.
    internal val _printOrderChanged = MutableSharedFlow<PrintOrderChangedPayload>(extraBufferCapacity = 16)
    /**
     * With no replay, an event emitted while nobody collects is dropped. The extra buffer lets
     * emit return at once while up to 16 events wait for slow collectors, or 64 for the many small
     * streamed deltas.
     */
    val printOrderChanged: SharedFlow<PrintOrderChangedPayload> = _printOrderChanged

    internal val _assistantDelta = MutableSharedFlow<AssistantMessageDeltaPayload>(extraBufferCapacity = 64)
    val assistantDelta: SharedFlow<AssistantMessageDeltaPayload> = _assistantDelta

    internal val _assistantMessageUpdated =
        MutableSharedFlow<AssistantMessageUpdatedPayload>(extraBufferCapacity = 16)
    val assistantMessageUpdated: SharedFlow<AssistantMessageUpdatedPayload> = _assistantMessageUpdated

    private var socket: Socket? = null

    // Socket callbacks arrive off the main thread; state changes are launched here so
    // Compose state is only written on the main thread.
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val json get() = api.json

    fun connect(tenantId: String) {
        // Tearing down first removes the old listeners, so a previous tenant's socket can't
        // deliver events after the switch.
        disconnect()

        val token = api.currentAccessToken()
        val options = IO.Options().apply {
            // forceNew gives each connect its own manager instead of reusing one cached for the
            // same URL.
            forceNew = true
            reconnection = true
            transports = arrayOf("websocket")
            query = "tenantId=$tenantId"
            extraHeaders = mapOf("X-Belrira-Client" to listOf("android"))
            // With no token, the handshake carries no auth field at all.
            if (token != null) auth = mapOf("token" to token)
        }
        // If the client can't be built, the error goes to lastError and no socket is kept.
        val s = try {
            IO.socket(URI.create(AppConfig.getWsBaseUrl()), options)
        } catch (e: Exception) {
            lastError = e.message
            return
        }
        socket = s

        s.on(Socket.EVENT_CONNECT) {
            main.launch {
                isConnected = true
                lastError = null
                // Each successful connect refetches issues, so changes missed while offline are
                // picked up.
                refreshIssues()
            }
        }
        s.on(Socket.EVENT_DISCONNECT) {
            main.launch { isConnected = false }
        }
        // The first argument's text becomes the message, with a fixed fallback when the event
        // carries none.
        s.on(Socket.EVENT_CONNECT_ERROR) { args ->
            val message = args.firstOrNull()?.toString() ?: "Neznana napaka"
            main.launch { lastError = message }
        }

        s.on("issues:updated") { args -> handleIssuesUpdated(args) }
        s.on("chat:message-created") { args ->
            decode(args, ChatMessageEventPayload.serializer())?.let { event ->
                main.launch { chat.handleMessageCreated(event) }
            }
        }
        s.on("chat:conversation-updated") { args ->
            decode(args, ChatConversationEventPayload.serializer())?.let { event ->
                main.launch { chat.handleConversationUpdated(event) }
            }
        }
        s.on("app-suggestion:changed") {
            main.launch { suggestionChangeCount += 1 }
        }

        // Streaming assistant reply events, forwarded through SharedFlows.
        s.on("assistant:message-delta") { args ->
            decode(args, AssistantMessageDeltaPayload.serializer())?.let { event ->
                main.launch { _assistantDelta.emit(event) }
            }
        }
        s.on("assistant:message-updated") { args ->
            decode(args, AssistantMessageUpdatedPayload.serializer())?.let { event ->
                main.launch { _assistantMessageUpdated.emit(event) }
            }
        }

        s.on("print-order:changed") { args ->
            decode(args, PrintOrderChangedPayload.serializer())?.let { event ->
                main.launch { _printOrderChanged.emit(event) }
            }
        }

        s.connect()

        // This fetch starts without waiting for the handshake, so issues load over HTTP even if
        // the socket never connects. A successful connect then fetches once more.
        main.launch {
            refresh()
        }
    }

    fun reconnectIfNeeded(tenantId: String) {
        val current = socket
        // A live socket only needs its data refreshed; otherwise open a new one.
        if (isConnected && current != null && current.connected()) {
            main.launch { refresh() }
            return
        }
        connect(tenantId)
    }

    suspend fun refresh() {
        refreshIssues()
    }

    suspend fun refreshIssues() {
        try {
            val response = api.request(
                "GET",
                "issues",
                null,
                emptyMap(),
                true,
                IssuesResponse.serializer(),
            )
            // On failure the coordinator isn't called and the error text replaces lastError.
            coordinator.applyIssues(response)
        } catch (e: Exception) {
            lastError = e.message
        }
    }

    fun disconnect() {
        // off() with no arguments removes every listener, so the disconnect event won't reach this
        // service. That's why isConnected is cleared directly below.
        socket?.off()
        socket?.disconnect()
        socket = null
        isConnected = false
    }

    /**
     * Parses the first argument's string form. A missing argument or any parse failure gives null,
     * and the event is skipped.
     */
    private fun <T> decode(args: Array<Any>, serializer: KSerializer<T>): T? {
        val raw = args.firstOrNull() ?: return null
        return runCatching { json.decodeFromString(serializer, raw.toString()) }.getOrNull()
    }

    private fun handleIssuesUpdated(args: Array<Any>) {
        // For a location_manager, the pushed payload is ignored and the list is refetched over
        // HTTP. Other roles apply the payload as sent.
        if (auth.user?.role == "location_manager") {
            main.launch { refreshIssues() }
            return
        }

        val response = decode(args, IssuesResponse.serializer()) ?: return
        main.launch {
            coordinator.applyIssues(response)
        }
    }
}

/*
 * Holds the Compose-observable state of an assistant chat and keeps it in step with the server
 * through REST calls and pushed payloads. start or open chooses a conversation, and loadMessages
 * fetches its list. send shows a local echo, posts the text, then adds an empty streaming
 * assistant row. applyDelta and applyUpdated fold pushed events into messages and fall back to a
 * full reload when an event can't be placed. syncPolling runs at most one refresh loop on the main
 * scope while any answer streams, and switching conversations stops it first.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.contract.AssistantBlockDTO
import uk.belrira.app.core.contract.AssistantConversationDTO
import uk.belrira.app.core.contract.AssistantMessageDTO
import uk.belrira.app.core.contract.AssistantMessageDeltaPayload
import uk.belrira.app.core.contract.AssistantMessageUpdatedPayload
import uk.belrira.app.core.contract.AssistantSendResultDTO
import uk.belrira.app.core.contract.EmptyBody

/**
 * Assistant chat state: the open conversations, the current conversation's messages, and the live
 * updates folded in from delta and updated payloads.
 *
 * The optimistic user echo carries a `local-` id until the server's id replaces it, so it is never
 * mistaken for a real row id. A `seq` gap or an unknown message id triggers a REST refresh rather than
 * guessing across a hole. While an answer is still streaming, a slow poll keeps picking up what has
 * since been saved.
 */
class AssistantService(private val api: ApiClient) {

    var conversations by mutableStateOf<List<AssistantConversationDTO>>(emptyList()); private set
    var messages by mutableStateOf<List<AssistantMessageDTO>>(emptyList()); private set
    var conversationId by mutableStateOf<String?>(null); private set
    var isLoading by mutableStateOf(false); private set
    var isStarting by mutableStateOf(false); private set
    /**
     * Unlike the other fields, this one is publicly settable. Every caught failure writes its
     * exception message here, and send clears it before posting.
     */
    var errorMessage by mutableStateOf<String?>(null)

    /** True while an assistant message is still streaming. */
    val isAnswering: Boolean get() = messages.any { it.role == "assistant" && it.status == "streaming" }

    /**
     * Null when no conversation is selected or the selected id is missing from the loaded open
     * list.
     */
    val currentConversation: AssistantConversationDTO?
        get() = conversationId?.let { id -> conversations.firstOrNull { it.id == id } }

    /**
     * SupervisorJob keeps one failed launched reload from cancelling its siblings. Main.immediate
     * keeps every state write on the main thread without an extra redispatch when the caller is
     * already there.
     */
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Non-null only while a poll loop is live; syncPolling uses it to refuse a second loop.
     */
    private var pollJob: Job? = null

    /** Create/load the working conversation, then paint its backlog. */
    suspend fun start() {
        // When a conversation is already selected, only its messages are refreshed; the
        // conversation list is not refetched.
        if (conversationId != null) { loadMessages(); return }
        isStarting = true
        try {
            loadConversations()
            // Resume the first open conversation; only create a fresh one when none exists.
            val recent = conversations.firstOrNull { it.status == "open" }
            // If loadConversations failed, conversations keeps its earlier value, so an empty list
            // falls through to creating a new conversation.
            if (recent != null) { conversationId = recent.id; loadMessages() } else newConversation()
        } finally { isStarting = false }
    }

    suspend fun loadConversations() {
        try {
            conversations = api.get<List<AssistantConversationDTO>>(
                "assistant/conversations", query = mapOf("status" to "open"),
            )
        } catch (e: Exception) { errorMessage = e.message }
    }

    /** Open a past conversation: point at it and paint its backlog. */
    suspend fun open(conversation: AssistantConversationDTO) {
        if (conversation.id == conversationId) return
        // Clearing messages drops the old rows and makes loadMessages show the loading flag. The
        // poll is then restarted only if the new backlog is still streaming.
        stopPolling()
        conversationId = conversation.id
        messages = emptyList()
        loadMessages()
    }

    suspend fun newConversation() {
        try {
            val created = api.post<JsonElement, AssistantConversationDTO>(
                "assistant/conversations",
                body = api.json.encodeToJsonElement<EmptyBody>(EmptyBody()),
            )
            // The new conversation goes first, where start looks when it resumes the first open
            // one.
            conversations = listOf(created) + conversations
            conversationId = created.id
            messages = emptyList()
        } catch (e: Exception) { errorMessage = e.message }
    }

    suspend fun loadMessages() {
        val id = conversationId ?: return
        // The loading flag shows only when there is nothing to display; reloading over existing
        // rows leaves it false.
        isLoading = messages.isEmpty()
        try {
            messages = api.get<List<AssistantMessageDTO>>(
                "assistant/conversations/$id/messages",
            )
            // Starts or stops the poll loop depending on whether the fetched list still has a
            // streaming answer.
            syncPolling()
        } catch (e: Exception) { errorMessage = e.message } finally { isLoading = false }
    }

    suspend fun send(text: String) {
        val trimmed = text.trim()
        if (trimmed.isEmpty() || isAnswering) return
        // newConversation can fail and leave the id null, so the next line bails out.
        if (conversationId == null) newConversation()
        val cid = conversationId ?: return
        errorMessage = null

        val localUser = AssistantMessageDTO(
            id = "local-${UUID.randomUUID()}",
            conversationId = cid, role = "user", text = trimmed,
            blocks = listOf(AssistantBlockDTO(type = "text", text = trimmed)),
            status = "done",
            createdAt = Instant.now().toString(),
        )
        // The echo is shown before the network round trip.
        messages = messages + localUser
        try {
            val result = api.post<JsonElement, AssistantSendResultDTO>(
                "assistant/conversations/$cid/messages",
                body = api.json.encodeToJsonElement(TextBody(trimmed)),
            )
            // Swap the local echo's id for the server's so later reconciles match by id, not position.
            messages = messages.map { if (it.id == localUser.id) it.copy(id = result.userMessageId) else it }
            // This placeholder makes isAnswering true, so further sends are refused and
            // syncPolling starts the loop. Deltas then splice onto this row by id.
            messages = messages + AssistantMessageDTO(
                id = result.assistantMessageId,
                conversationId = cid, role = "assistant", text = "", status = "streaming",
                createdAt = Instant.now().toString(),
            )
            syncPolling()
        } catch (e: Exception) {
            // The local echo never reached the server, so withhold it.
            messages = messages.filterNot { it.id == localUser.id }
            errorMessage = e.message
        }
    }

    suspend fun cancelAnswer() {
        // Targets the newest streaming assistant row; with none, nothing is sent.
        val current = messages.lastOrNull { it.role == "assistant" && it.status == "streaming" } ?: return
        try {
            api.post<JsonElement, JsonElement>(
                "assistant/messages/${current.id}/cancel",
                body = api.json.encodeToJsonElement<EmptyBody>(EmptyBody()),
            )
        } catch (e: Exception) { errorMessage = e.message }
        // Reloads even when the cancel request failed, so the list reflects what the server holds.
        loadMessages()
    }

    /** Fold one streamed chunk into the live message, guarded by its seq. */
    fun applyDelta(payload: AssistantMessageDeltaPayload) {
        // Events for any other conversation are ignored.
        if (payload.conversationId != conversationId) return
        val i = messages.indexOfFirst { it.id == payload.messageId }
        // applyDelta is not suspending, so the reload is launched on the main scope.
        if (i < 0) { main.launch { loadMessages() }; return }
        // activeTool is taken from every matching payload, including stale or out-of-order ones.
        val current = messages[i].copy(activeTool = payload.activeTool)

        if (payload.text.isEmpty()) { // tool-only update — no content to splice
            messages = messages.toMutableList().also { it[i] = current }; return
        }
        when {
            // Example: with the row at seq 4, seq 5 appends its text and sets seq to 5. Seq 7
            // triggers a reload, and seq 3 or 4 is dropped.
            payload.seq == current.seq + 1 -> { // in order — splice
                messages = messages.toMutableList().also { it[i] = current.copy(text = current.text + payload.text, seq = payload.seq) }
            }
            payload.seq > current.seq + 1 -> main.launch { loadMessages() } // gap — refresh, don't guess
            // else: payload.seq <= current.seq → duplicate, already applied; drop
        }
    }

    /** Replace the whole message from an updated snapshot, or append it when it is new. */
    fun applyUpdated(payload: AssistantMessageUpdatedPayload) {
        if (payload.conversationId != conversationId) return
        val i = messages.indexOfFirst { it.id == payload.message.id }
        messages = if (i >= 0) messages.toMutableList().also { it[i] = payload.message }
        else messages + payload.message
        // A snapshot can finish the answer or begin a new one, so polling is re-evaluated.
        syncPolling()
    }

    /**
     * While an answer is still streaming, re-read the saved messages every 2.5s so the answer keeps
     * filling in; polling stops once nothing is streaming.
     */
    private fun syncPolling() {
        if (!isAnswering) { stopPolling(); return }
        // A loop is already running and re-checks isAnswering itself.
        if (pollJob != null) return
        pollJob = main.launch {
            while (isActive) {
                // The wait comes first, so the first refresh lands 2.5s after the loop starts.
                delay(2500)
                if (!isAnswering) break
                refreshQuietly()
            }
            // This line is reached only after the break; cancellation throws out of delay, and
            // stopPolling clears the field in that case.
            pollJob = null
        }
    }

    private suspend fun refreshQuietly() {
        val id = conversationId ?: return
        // A failed poll changes nothing and sets no error.
        val list = try {
            api.get<List<AssistantMessageDTO>>("assistant/conversations/$id/messages")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) { return }
        // Keep a locally-spliced (longer) in-flight text if it is ahead of what the REST snapshot has
        // already caught up to while still streaming, so a poll never rewinds the reveal.
        messages = list.map { incoming ->
            val local = messages.firstOrNull { it.id == incoming.id }
            // Example: local text of 120 chars against a streaming snapshot of 100 keeps the local
            // 120. Once the snapshot is done, it wins even if shorter. Rows absent from the
            // snapshot are dropped.
            if (local != null && local.text.length > incoming.text.length && incoming.status == "streaming") {
                incoming.copy(text = local.text, seq = local.seq)
            } else incoming
        }
        // Ends the loop from inside when the snapshot shows nothing still streaming.
        if (!isAnswering) stopPolling()
    }

    private fun stopPolling() { pollJob?.cancel(); pollJob = null }

    /**
     * Request body for send, encoded through api.json as an object with a single text field.
     */
    @Serializable private data class TextBody(val text: String)
}

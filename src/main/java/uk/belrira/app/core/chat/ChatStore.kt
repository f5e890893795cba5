/*
 * Holds the signed-in user's chat state as Compose state: the conversation list, the loaded
 * messages of each conversation (oldest first), the people directory and who is online. Lists and
 * the newest page of each conversation are read through DataCache, so the last copy shows at once
 * and offline. Sending, reactions and new conversations go to the API and fold the returned record
 * back in; realtime events arrive through handleMessageCreated and handleConversationUpdated on the
 * main thread. configure clears everything when the signed-in user changes.
 */
package uk.belrira.app.core.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.UploadFile
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.ChatConversationDTO
import uk.belrira.app.core.contract.ChatConversationEventPayload
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO
import uk.belrira.app.core.contract.ChatMessageDTO
import uk.belrira.app.core.contract.ChatMessageEventPayload
import uk.belrira.app.core.contract.ChatOnlineUsersDTO
import uk.belrira.app.core.ui.DashboardFormatters

class ChatStore(private val api: ApiClient, private val cache: DataCache) {
    /** The id given to [configure]; messages with this sender are the user's own. */
    var meUserId by mutableStateOf<String?>(null)
        private set
    var conversations by mutableStateOf<List<ChatConversationDTO>>(emptyList())
        private set
    var directory by mutableStateOf<List<ChatDirectoryEntryDTO>>(emptyList())
        private set
    var onlineUserIds by mutableStateOf<Set<String>>(emptySet())
        private set

    /**
     * Set by the thread screen while it shows a conversation; messages arriving there count as
     * read instead of unread.
     */
    var openConversationId by mutableStateOf<String?>(null)

    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)

    /** Loaded messages per conversation id, oldest first. */
    private var threads by mutableStateOf<Map<String, List<ChatMessageDTO>>>(emptyMap())

    /** Conversations whose oldest message is already loaded. */
    private var complete by mutableStateOf<Set<String>>(emptySet())

    /** Unread messages over all conversations that are not muted (the Klepet tab badge). */
    val unreadCount: Int get() = conversations.filter { !it.muted }.sumOf { it.unreadCount }

    /** For the non-suspending realtime handlers, which reload on the main thread. */
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val conversationsSerializer = ListSerializer(ChatConversationDTO.serializer())
    private val messagesSerializer = ListSerializer(ChatMessageDTO.serializer())

    /** A change of user drops everything loaded for the previous one. */
    fun configure(userId: String?) {
        if (userId == meUserId) return
        meUserId = userId
        conversations = emptyList()
        directory = emptyList()
        onlineUserIds = emptySet()
        openConversationId = null
        threads = emptyMap()
        complete = emptySet()
        errorMessage = null
    }

    fun conversation(conversationId: String): ChatConversationDTO? =
        conversations.firstOrNull { it.id == conversationId }

    fun messages(conversationId: String): List<ChatMessageDTO> = threads[conversationId].orEmpty()

    /** True until a page shorter than [PAGE_SIZE] showed that no older messages remain. */
    fun hasOlder(conversationId: String): Boolean =
        threads.containsKey(conversationId) && conversationId !in complete

    /** GET chat/conversations; the cached list is published first. */
    suspend fun loadConversations() {
        isLoading = true
        errorMessage = null
        try {
            cache.load(CONVERSATIONS_KEY, conversationsSerializer, { conversations = it }) {
                api.get<List<ChatConversationDTO>>("chat/conversations")
            }
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }

    /** GET chat/online. Presence is secondary, so a failure keeps the previous set. */
    suspend fun loadOnlineUsers() {
        try {
            onlineUserIds = api.get<ChatOnlineUsersDTO>("chat/online").userIds.toSet()
        } catch (_: Exception) {
        }
    }

    /** GET chat/directory: the people a conversation can be started with. */
    suspend fun loadDirectory() {
        isLoading = true
        errorMessage = null
        try {
            cache.load(DIRECTORY_KEY, ListSerializer(ChatDirectoryEntryDTO.serializer()), { directory = it }) {
                api.get<List<ChatDirectoryEntryDTO>>("chat/directory")
            }
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }

    /** Newest page of a conversation, merged with what is already loaded. */
    suspend fun loadMessages(conversationId: String) {
        errorMessage = null
        try {
            cache.load(messagesKey(conversationId), messagesSerializer, { page ->
                merge(conversationId, page, page.size < PAGE_SIZE)
            }) {
                api.get<List<ChatMessageDTO>>(
                    "chat/conversations/$conversationId/messages",
                    query = mapOf("limit" to PAGE_SIZE.toString()),
                )
            }
        } catch (e: Exception) {
            errorMessage = e.message
        }
    }

    /** The page before the oldest loaded message, put in front of the loaded ones. */
    suspend fun loadOlderMessages(conversationId: String) {
        val oldest = threads[conversationId]?.firstOrNull() ?: return
        try {
            val page = api.get<List<ChatMessageDTO>>(
                "chat/conversations/$conversationId/messages",
                query = mapOf("before" to oldest.id, "limit" to PAGE_SIZE.toString()),
            )
            merge(conversationId, page, page.size < PAGE_SIZE)
        } catch (e: Exception) {
            errorMessage = e.message
        }
    }

    /** Clears the unread count at once, then tells the server (POST chat/conversations/{id}/read). */
    suspend fun markRead(conversationId: String) {
        val current = conversation(conversationId)
        if (current != null && current.unreadCount != 0) {
            replaceConversation(current.copy(unreadCount = 0))
        }
        try {
            api.postEmpty<JsonElement>("chat/conversations/$conversationId/read")
        } catch (_: Exception) {
            // The next conversation load brings back the server's count.
        }
    }

    /**
     * Text alone goes as JSON {body}; with attachments it is a multipart form with body, the files
     * and, for a voice note, durationMs. Returns false with the reason in [errorMessage].
     */
    suspend fun sendMessage(
        conversationId: String,
        body: String?,
        attachments: List<ChatPendingAttachment> = emptyList(),
    ): Boolean {
        val text = body?.trim().orEmpty()
        errorMessage = null
        return try {
            val path = "chat/conversations/$conversationId/messages"
            val message = if (attachments.isEmpty()) {
                api.post<SendBody, ChatMessageDTO>(path, SendBody(text))
            } else {
                val fields = LinkedHashMap<String, String>()
                if (text.isNotEmpty()) fields["body"] = text
                attachments.firstNotNullOfOrNull { it.durationMs }?.let { fields["durationMs"] = it.toString() }
                api.upload<ChatMessageDTO>(
                    path,
                    fields,
                    attachments.map { UploadFile("files", it.fileName, it.mimeType, it.bytes) },
                )
            }
            addMessage(conversationId, message)
            true
        } catch (e: Exception) {
            errorMessage = e.message
            false
        }
    }

    /** POST chat/messages/{id}/reactions {emoji}; the returned message replaces the loaded one. */
    suspend fun react(messageId: String, emoji: String): Boolean {
        return try {
            val message = api.post<ReactionBody, ChatMessageDTO>("chat/messages/$messageId/reactions", ReactionBody(emoji))
            putMessage(message.conversationId, message)
            true
        } catch (e: Exception) {
            errorMessage = e.message
            false
        }
    }

    /** Finds or creates the 1:1 conversation with [userId]; null when the request failed. */
    suspend fun openDirectConversation(userId: String): String? {
        errorMessage = null
        return try {
            val created = api.post<DirectBody, ChatConversationDTO>("chat/conversations/direct", DirectBody(userId))
            upsertConversation(created)
            created.id
        } catch (e: Exception) {
            errorMessage = e.message
            null
        }
    }

    /** Creates a group with the chosen people; null (and [errorMessage]) when it failed. */
    suspend fun createGroup(title: String?, userIds: Set<String>): String? {
        errorMessage = null
        return try {
            val created = api.post<GroupBody, ChatConversationDTO>(
                "chat/conversations",
                GroupBody(kind = "group", title = title?.trim()?.takeIf { it.isNotEmpty() }, participantIds = userIds.toList()),
            )
            upsertConversation(created)
            created.id
        } catch (e: Exception) {
            errorMessage = e.message
            null
        }
    }

    /** chat:message-created. An unknown conversation reloads the list. */
    fun handleMessageCreated(event: ChatMessageEventPayload) {
        if (conversation(event.conversationId) == null) {
            putMessage(event.conversationId, event.message)
            main.launch { reloadConversations() }
            return
        }
        addMessage(event.conversationId, event.message)
        val mine = event.message.senderId != null && event.message.senderId == meUserId
        if (!mine && openConversationId == event.conversationId) {
            main.launch { markRead(event.conversationId) }
        }
    }

    /**
     * chat:conversation-updated. A read receipt moves that participant's lastReadAt (and clears the
     * count when it is the user's own); any other change reloads the list.
     */
    fun handleConversationUpdated(event: ChatConversationEventPayload) {
        val current = conversation(event.conversationId)
        if (event.reason == "read" && current != null && event.userId != null) {
            replaceConversation(
                current.copy(
                    participants = current.participants.map {
                        if (it.userId == event.userId) it.copy(lastReadAt = event.at) else it
                    },
                    unreadCount = if (event.userId == meUserId) 0 else current.unreadCount,
                ),
            )
            return
        }
        main.launch { reloadConversations() }
    }

    /** Fetches the list past the cache's freshness window, for changes pushed by the server. */
    private suspend fun reloadConversations() {
        try {
            val list = api.get<List<ChatConversationDTO>>("chat/conversations")
            conversations = list
            cache.store(list, CONVERSATIONS_KEY, conversationsSerializer)
        } catch (e: Exception) {
            errorMessage = e.message
        }
    }

    /**
     * A new message (sent or received): into the loaded thread, and onto its conversation as the
     * latest message, moved to the top. Only a message not seen before from someone else, in a
     * conversation that is not open, adds to the unread count.
     */
    private fun addMessage(conversationId: String, message: ChatMessageDTO) {
        val known = threads[conversationId]?.any { it.id == message.id } == true
        putMessage(conversationId, message)
        val current = conversation(conversationId) ?: return
        val mine = message.senderId != null && message.senderId == meUserId
        val counts = !known && !mine && current.lastMessage?.id != message.id &&
            openConversationId != conversationId
        val updated = current.copy(
            lastMessage = message,
            lastMessageAt = message.createdAt,
            unreadCount = if (counts) current.unreadCount + 1 else current.unreadCount,
        )
        conversations = listOf(updated) + conversations.filter { it.id != conversationId }
        cache.store(conversations, CONVERSATIONS_KEY, conversationsSerializer)
    }

    /** Replaces a loaded message with the same id or appends it, when the thread is loaded. */
    private fun putMessage(conversationId: String, message: ChatMessageDTO) {
        val thread = threads[conversationId] ?: return
        val index = thread.indexOfFirst { it.id == message.id }
        val next = if (index >= 0) thread.toMutableList().also { it[index] = message } else thread + message
        threads = threads + (conversationId to next)
        cache.store(next.takeLast(PAGE_SIZE), messagesKey(conversationId), messagesSerializer)
    }

    /** Joins a fetched page with the loaded messages, without duplicates, in time order. */
    private fun merge(conversationId: String, page: List<ChatMessageDTO>, reachedOldest: Boolean) {
        val byId = LinkedHashMap<String, ChatMessageDTO>()
        threads[conversationId].orEmpty().forEach { byId[it.id] = it }
        page.forEach { byId[it.id] = it }
        val merged = byId.values.sortedBy { DashboardFormatters.parseIso(it.createdAt)?.toEpochMilli() ?: Long.MAX_VALUE }
        threads = threads + (conversationId to merged)
        if (reachedOldest) complete = complete + conversationId
    }

    private fun replaceConversation(updated: ChatConversationDTO) {
        conversations = conversations.map { if (it.id == updated.id) updated else it }
        cache.store(conversations, CONVERSATIONS_KEY, conversationsSerializer)
    }

    /** A conversation already listed is replaced in place; a new one goes to the top. */
    private fun upsertConversation(dto: ChatConversationDTO) {
        conversations = if (conversations.any { it.id == dto.id }) {
            conversations.map { if (it.id == dto.id) dto else it }
        } else {
            listOf(dto) + conversations
        }
        cache.store(conversations, CONVERSATIONS_KEY, conversationsSerializer)
    }

    private fun messagesKey(conversationId: String) = "chat/messages:$conversationId"

    @Serializable
    private data class SendBody(val body: String)

    @Serializable
    private data class ReactionBody(val emoji: String)

    @Serializable
    private data class DirectBody(val userId: String)

    @Serializable
    private data class GroupBody(
        val kind: String,
        val title: String?,
        val participantIds: List<String>,
    )

    companion object {
        /** Messages per page of GET chat/conversations/{id}/messages. */
        const val PAGE_SIZE = 50
        private const val CONVERSATIONS_KEY = "chat/conversations"
        private const val DIRECTORY_KEY = "chat/directory"
    }
}

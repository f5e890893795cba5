/*
 * Drives the chat store directly with realtime event payloads and checks its conversation order,
 * each conversation's unread count, the total badge, and what a change of signed-in user clears.
 * Each test seeds conversations through ChatData into the test backend's store and loads them with
 * loadConversations. It then feeds events to handleMessageCreated or handleConversationUpdated and
 * reads the store's state, or the participant records the backend keeps. Work the store finishes
 * in the background, such as marking read or reloading the list, is awaited with waitFor for up to
 * ten seconds.
 */
package uk.belrira.app.core.chat

import uk.belrira.app.testing.container
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.core.contract.ChatConversationDTO
import uk.belrira.app.core.contract.ChatConversationEventPayload
import uk.belrira.app.core.contract.ChatMessageDTO
import uk.belrira.app.core.contract.ChatMessageEventPayload
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.ui.chat.ChatData
import uk.belrira.app.ui.chat.ChatData.ADMIN
import uk.belrira.app.ui.chat.ChatData.ANA
import uk.belrira.app.ui.chat.ChatData.BOR
import uk.belrira.app.testing.waitFor
import uk.belrira.stubs.objs
import uk.belrira.stubs.str
import uk.belrira.stubs.with

/** The chat store's rules for realtime events, user changes and the unread badge, against the stand-in backend. */
@RunWith(AndroidJUnit4::class)
class ChatStoreTest {
    /**
     * JUnit applies rules by their order, so the backend is set up before the admin account rule
     * at order 1.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin

    private val chat get() = container.chat
    private val adminId get() = ChatData.userId(ADMIN)
    private val borId get() = ChatData.userId(BOR)

    /**
     * Both the cache and the store take the admin's id before any test loads, so everything loaded
     * here belongs to the admin.
     */
    @Before fun signedIn() {
        container.cache.configure(adminId)
        chat.configure(adminId)
    }

    /**
     * Builds a text message event whose body is "Sporočilo <id>", so tests can match the
     * last-message preview. The sender defaults to Bor, so by default the message counts as
     * someone else's for the signed-in admin.
     */
    private fun incoming(conversationId: String, id: String, sender: String? = borId) = ChatMessageEventPayload(
        conversationId,
        ChatMessageDTO(id = id, conversationId = conversationId, senderId = sender, senderName = "Bor Zupan", kind = "text",
            body = "Sporočilo $id", createdAt = Instant.now().toString()),
    )

    @Test
    fun newMessagesCountOnceMoveTheirConversationUpAndAreReadWhereOpen() {
        val older = ChatData.conversation("Starejši", listOf(ADMIN, BOR), BOR to "Prvo")
        val newer = ChatData.conversation("Novejši", listOf(ADMIN, ANA), ANA to "Drugo")
        // The list puts the most recent conversation first, so newer, seeded second, leads.
        runBlocking { chat.loadConversations() }
        assertEquals(newer, chat.conversations.first().id)
        // The total badge before any event, compared after the events below.
        val before = chat.unreadCount

        // A message from someone else in a conversation that isn't open moves that conversation to
        // the top. It also raises its unread count from 1, its seeded message, to 2.
        chat.handleMessageCreated(incoming(older, "m-1"))
        assertEquals(older, chat.conversations.first().id)
        assertEquals(2, chat.conversation(older)!!.unreadCount)
        assertEquals("Sporočilo m-1", chat.conversation(older)!!.lastMessage?.body)
        // The same id again must not count twice, and the admin's own message must not count at
        // all. That leaves this conversation at 2 and the total exactly one above before.
        chat.handleMessageCreated(incoming(older, "m-1"))
        chat.handleMessageCreated(incoming(older, "m-2", sender = adminId))
        assertEquals(2, chat.conversation(older)!!.unreadCount)
        assertEquals(before + 1, chat.unreadCount)

        // The open thread takes the message and reads it, here and on the server.
        runBlocking { chat.loadMessages(newer) }
        // The messages are loaded before the thread is marked open, so the incoming message is
        // appended to the loaded list. It is then read locally, which brings unread to 0, and on
        // the server, where the admin's lastReadAt is set.
        chat.openConversationId = newer
        chat.handleMessageCreated(incoming(newer, "m-3"))
        assertEquals("m-3", chat.messages(newer).last().id)
        waitFor(10_000) { chat.conversation(newer)!!.unreadCount == 0 }
        waitFor(10_000) { lastReadAt(newer, adminId) != null }

        // A conversation the list doesn't know yet brings the list anew.
        val unknown = ChatData.conversation("Nova skupina dogodka", listOf(BOR, ADMIN), BOR to "Živjo")
        // This conversation is created in the backend after the list was loaded. The event for it
        // makes the store fetch the list again, which is why the test waits.
        chat.handleMessageCreated(incoming(unknown, "m-4"))
        waitFor(10_000) { chat.conversation(unknown) != null }
    }

    @Test
    fun readReceiptsAndOtherChangesUpdateTheConversation() {
        val id = ChatData.conversation("Potrdila", listOf(ADMIN, BOR), BOR to "Ena", BOR to "Dve")
        runBlocking { chat.loadConversations() }
        // Both seeded messages come from Bor, so the admin starts with 2 unread.
        assertEquals(2, chat.conversation(id)!!.unreadCount)

        // A read event from Bor sets only Bor's lastReadAt and leaves the admin's count untouched.
        chat.handleConversationUpdated(ChatConversationEventPayload(id, "read", borId, "2024-05-01T10:00:00Z"))
        assertEquals("2024-05-01T10:00:00Z", chat.conversation(id)!!.participants.single { it.userId == borId }.lastReadAt)
        assertEquals(2, chat.conversation(id)!!.unreadCount)
        // A read event from the admin clears the admin's count, taking it from 2 to 0.
        chat.handleConversationUpdated(ChatConversationEventPayload(id, "read", adminId, "2024-05-01T10:01:00Z"))
        assertEquals(0, chat.conversation(id)!!.unreadCount)

        // The title is changed in the backend under the store's lock. The event carries no title,
        // so the store has to fetch the conversation again.
        synchronized(TestBackend.store) { TestBackend.store.chatConversations.update(id) { it.with("title" to "Preimenovana") } }
        chat.handleConversationUpdated(ChatConversationEventPayload(id, "renamed"))
        waitFor(10_000) { chat.conversation(id)?.title == "Preimenovana" }
    }

    @Test
    fun anotherUserStartsWithAnEmptyChatAndMutedConversationsDontCount() {
        val id = ChatData.conversation("Utišana", listOf(ADMIN, BOR), BOR to "Ena", BOR to "Dve", BOR to "Tri")
        runBlocking { chat.loadConversations() }
        // This total includes the three unread messages just seeded.
        val counted = chat.unreadCount
        // A muted copy cached moments ago is what the list shows (the fetch waits out the cache's short window).
        val muted = chat.conversations.map { if (it.id == id) it.copy(muted = true) else it }
        container.cache.store(muted, "chat/conversations", ListSerializer(ChatConversationDTO.serializer()))
        runBlocking { chat.loadConversations() }
        // A muted conversation drops out of the badge: its three unread messages come off the
        // total.
        assertEquals(counted - 3, chat.unreadCount)

        runBlocking { chat.loadMessages(id) }
        chat.openConversationId = id
        // Configuring again with the same user keeps the state, including the open conversation.
        chat.configure(adminId)
        assertEquals(id, chat.openConversationId)
        // Switching to another user clears the conversations, the loaded messages, the open
        // conversation and the badge.
        chat.configure(borId)
        assertEquals(borId, chat.meUserId)
        assertTrue(chat.conversations.isEmpty() && chat.messages(id).isEmpty())
        assertNull(chat.openConversationId)
        assertEquals(0, chat.unreadCount)
    }

    /**
     * Reads a participant's lastReadAt from the stored conversation under the store's lock. It
     * throws if the conversation is missing or the user isn't exactly one of its participants.
     */
    private fun lastReadAt(conversationId: String, userId: String) = synchronized(TestBackend.store) {
        TestBackend.store.chatConversations[conversationId]!!.objs("participants").single { it.str("userId") == userId }.str("lastReadAt")
    }
}

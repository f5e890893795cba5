/*
 * Checks that messages pushed over Socket.IO reach the app while it runs. Before launch the data
 * rule seeds a group with one unread message from another person. One test opens the thread, has
 * that person send through the backend's HTTP endpoint, and checks that the message appears and
 * that the admin's read marker reaches it. The other test stays on the list and checks that the
 * unread count rises and the conversation moves to the top. Both wait for the realtime connection
 * first, so no push is sent before the app can receive it.
 */
package uk.belrira.app.ui.chat

import uk.belrira.app.testing.container
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.app.ui.chat.ChatData.ADMIN
import uk.belrira.app.ui.chat.ChatData.BOR
import uk.belrira.app.ui.chat.ChatData.openConversation
import uk.belrira.app.testing.waitForState
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/** Messages pushed by the backend's Socket.IO side (chat:message-created) reach the open thread and the unread badge. */
@RunWith(AndroidJUnit4::class)
class ChatRealtimeTest {
    private val title = "Živa nit ${System.nanoTime() % 1_000_000}"
    private lateinit var conversationId: String

    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val data = ChatData.before {
        conversationId = ChatData.conversation(title, listOf(ADMIN, BOR), BOR to "Si na lokaciji?")
    }
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()


    @Test
    fun aMessageFromSomeoneElseAppearsInTheOpenThreadAndIsRead() {
        compose.waitForState { container.realtime.isConnected }
        compose.openConversation(title)
        compose.waitForText("Si na lokaciji?")
        // Opening the thread marks the seeded message as read in the app.
        compose.waitForState { container.chat.conversation(conversationId)?.unreadCount == 0 }
        // Sending through the HTTP endpoint makes the backend push the new message to connected
        // clients.
        ChatData.send(BOR, conversationId, "Pridem čez pet minut.")
        compose.waitForText("Pridem čez pet minut.")
        // The timestamp of the message just sent, used as the minimum the admin's read marker must
        // reach.
        val sentAt = ChatData.messages(conversationId).last().str("createdAt")!!
        compose.waitForState {
            val read = synchronized(TestBackend.store) { TestBackend.store.chatConversations[conversationId]!! }
                .objs("participants").single { it.str("userId") == ChatData.userId(ADMIN) }.str("lastReadAt")
            // Both values are ISO-8601 instants in the same format, so comparing them as strings
            // orders them by time.
            read != null && read >= sentAt
        }
    }

    @Test
    fun aMessageElsewhereRaisesTheUnreadBadgeAndLeadsTheList() {
        compose.waitForState { container.realtime.isConnected }
        compose.waitForText("Klepet").performClick()
        // The list's own loads are done, so none of them lands after the pushed message.
        compose.waitForState { container.chat.conversation(conversationId)?.unreadCount == 1 && container.cache.activeLoads == 0 }
        // A snapshot taken before the send; the count must rise by exactly one.
        val before = container.chat.unreadCount
        ChatData.send(BOR, conversationId, "Kje si?")
        compose.waitForState { container.chat.unreadCount == before + 1 }
        compose.waitForText("Bor: Kje si?", substring = true)
        // The conversation that just received a message must lead the app's list.
        check(container.chat.conversations.first().id == conversationId)
    }
}

package uk.belrira.app.ui.chat

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import org.junit.rules.ExternalResource
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.chatConversationJson
import uk.belrira.stubs.int
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.objs
import uk.belrira.stubs.str
import uk.belrira.stubs.with

/** Chat records of one test in the shared stand-in backend, so tests never share a conversation. */
internal object ChatData {
    const val ADMIN = "admin@belrira.test"
    const val ANA = "ana@belrira.test"
    const val BOR = "bor@belrira.test"

    fun userId(email: String): String = synchronized(TestBackend.store) {
        TestBackend.store.users.all().first { it.str("email") == email }.str("id")!!
    }

    /**
     * A conversation of [emails] ([title] null: direct) with [messages] (sender email to text) a minute apart, the
     * newest now, so it leads the list; nobody has read them. Returns its id.
     */
    fun conversation(title: String?, emails: List<String>, vararg messages: Pair<String, String>): String {
        val store = TestBackend.store
        return synchronized(store) {
            val now = Instant.now()
            val id = store.chatConversations.add(jsonOf(
                "kind" to if (title == null) "direct" else "group", "title" to title, "createdByUserId" to userId(emails[0]),
                "createdAt" to now.minusSeconds(3600).toString(), "lastMessageAt" to null,
                "participants" to emails.map { jsonOf("userId" to userId(it), "joinedAt" to now.minusSeconds(3600).toString(), "lastReadAt" to null, "leftAt" to null) },
            )).str("id")!!
            messages.forEachIndexed { i, (email, body) -> message(id, email, body, now.minusSeconds(60L * (messages.size - 1 - i))) }
            id
        }
    }

    /** A text message from [email] into the backend's conversation, as another device would send it. */
    fun message(conversationId: String, email: String, body: String, at: Instant = Instant.now()): String {
        val store = TestBackend.store
        return synchronized(store) {
            val id = store.chatMessages.add(jsonOf(
                "conversationId" to conversationId, "senderId" to userId(email), "kind" to "text", "body" to body,
                "attachments" to emptyList<Any>(), "replyToId" to null, "reactions" to emptyList<Any>(),
                "editedAt" to null, "deletedAt" to null, "createdAt" to at.toString(),
            )).str("id")!!
            store.chatConversations.update(conversationId) { it.with("lastMessageAt" to at.toString()) }
            id
        }
    }

    /** The unread messages of [email] over all their conversations, as the backend counts them. */
    fun unread(email: String): Int = synchronized(TestBackend.store) {
        val store = TestBackend.store
        val me = userId(email)
        store.chatConversations.all().filter { c -> c.objs("participants").any { it.str("userId") == me } }
            .sumOf { store.chatConversationJson("", it, me).int("unreadCount")!! }
    }

    fun messages(conversationId: String) = synchronized(TestBackend.store) {
        TestBackend.store.chatMessages.all().filter { it.str("conversationId") == conversationId }
    }

    /** [email] sends [body] through the backend's own endpoint, as from their phone (so the backend pushes it). */
    fun send(email: String, conversationId: String, body: String) {
        val token = synchronized(TestBackend.store) { TestBackend.store.issueTokens(userId(email)).first }
        val connection = URL("${TestBackend.start().url}/api/v1/chat/conversations/$conversationId/messages").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(jsonOf("body" to body).toString().toByteArray()) }
        check(connection.responseCode == 200) { "send: ${connection.responseCode}" }
    }

    /** Taps Klepet and the conversation's row, scrolling the list to it (other tests' conversations may lead it). */
    fun ComposeTestRule.openConversation(title: String) {
        waitForText("Klepet").performClick()
        waitUntil(15_000) { runCatching { onNode(hasScrollToKeyAction()).performScrollToNode(hasText(title)) }.isSuccess }
        waitForText(title).performClick()
    }

    /** Runs [block] before the activity starts (put it between the sign-in and the compose rule). */
    fun before(block: () -> Unit) = object : ExternalResource() {
        override fun before() = block()
    }
}

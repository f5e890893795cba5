/*
 * Drives the assistant screen end to end against the test backend. Each test opens the assistant
 * from the placements calendar, then works in the UI and checks the records the backend keeps. The
 * first test types a question, waits for the streamed reply and checks the stored message roles.
 * The second seeds an unfinished answer in an older conversation, reopens it and cancels it. Every
 * read of the shared store happens inside synchronized(store).
 */
package uk.belrira.app.ui.chat

import android.os.Looper
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/** The admin's assistant (top-bar button): new conversation, a question and the stand-in's answer, past conversations, cancel. */
@RunWith(AndroidJUnit4::class)
class AssistantChatTest {
    /**
     * A suffix of up to six digits, added to the question and the seeded title so this run's
     * records can be told apart from other tests' records in the same backend.
     */
    private val tag = System.nanoTime() % 1_000_000

    /**
     * Rule order matters: the backend runs before the admin signs in, and the sign-in happens
     * before the compose rule launches the activity.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Read through a getter on each use, so it always returns the backend's current shared store.
     */
    private val store get() = TestBackend.store

    /** The top-bar button of the placements calendar. */
    private fun openAssistant() {
        // The calendar is reached through the overflow tab, and the assistant button sits in its
        // top bar; waiting for the title confirms the screen opened.
        compose.waitForText("Več").performClick()
        compose.waitForText("Koledar postavitev").performClick()
        compose.waitForDescription("Pomočnik").performClick()
        compose.waitForText("Pomočnik Claude")
    }

    @Test
    fun asksInANewConversationAndShowsTheStandInsAnswer() {
        openAssistant()
        compose.waitForDescription("Več").performClick()
        compose.waitForText("Nov pogovor").performClick()
        compose.waitForText("Vprašaj ga o prodaji", substring = true)
        // The only text field on screen is the question box.
        compose.onNode(hasSetTextAction()).performTextInput("Koliko smo prodali $tag?")
        compose.waitForDescription("Pošlji").performClick()
        compose.waitForText("Koliko smo prodali $tag?")
        // The stand-in streams its answer (the question repeated) over Socket.IO; the 2.5 s poll would also pick it up.
        compose.waitUntil(15_000) {
            // Moves the main looper on by 500 ms on each check, so scheduled UI work and polling
            // can run under Robolectric; if no answer appears the wait gives up after 15 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.onAllNodesWithText("Nadomestni strežnik nima pomočnika, zato le ponovi vprašanje: Koliko smo prodali $tag?")
                .fetchSemanticsNodes().isNotEmpty()
        }
        // single fails if no conversation, or more than one, carries this run's question as its
        // title.
        val conversation = synchronized(store) { store.assistantConversations.all().single { it.str("title") == "Koliko smo prodali $tag?" } }
        val roles = synchronized(store) { store.assistantMessages.all().filter { it.str("conversationId") == conversation.str("id") } }
            .map { it.str("role") to it.str("status") }
        // Both messages must be finished, with the user's question stored before the assistant's
        // reply.
        assert(roles == listOf("user" to "done", "assistant" to "done")) { roles.toString() }
    }

    @Test
    fun opensAPastConversationAndCancelsItsAnswer() {
        val title = "Pretekli pogovor $tag"
        // Seeds a conversation with one finished question and one answer still streaming at seq 1,
        // then returns the answer's id for the status check.
        val answerId = synchronized(store) {
            val me = ChatData.userId(ChatData.ADMIN)
            val old = "2020-01-01T10:00:00Z"
            val id = store.assistantConversations.add(jsonOf("userId" to me, "title" to title, "status" to "open", "model" to "stand-in",
                "totalCostMicros" to 0, "createdAt" to old)).str("id")!!
            store.assistantMessages.add(jsonOf("conversationId" to id, "role" to "user", "text" to "Vprašanje $tag",
                "blocks" to listOf(jsonOf("type" to "text", "text" to "Vprašanje $tag")), "status" to "done", "seq" to 0, "createdAt" to old))
            store.assistantMessages.add(jsonOf("conversationId" to id, "role" to "assistant", "text" to "Delni odgovor $tag",
                "blocks" to emptyList<Any>(), "status" to "streaming", "seq" to 1, "createdAt" to old)).str("id")!!
        }
        openAssistant()
        compose.waitForDescription("Pogovori").performClick()
        compose.waitUntil(15_000) {
            // Scrolling throws while the past-conversations list lacks the row, so runCatching
            // turns each attempt into a retry until the row is composed.
            runCatching { compose.onNode(hasScrollToKeyAction() and hasAnyDescendant(hasText("Nov pogovor"))).performScrollToNode(hasText(title)) }.isSuccess
        }
        compose.waitForText(title).performClick()
        compose.waitForText("Vprašanje $tag")
        compose.waitForText("Delni odgovor $tag")
        compose.waitForDescription("Prekini").performClick()
        // The cancel must reach the backend, which then marks the stored answer as cancelled.
        compose.waitUntil(15_000) { synchronized(store) { store.assistantMessages[answerId]!!.str("status") } == "cancelled" }
        compose.waitForText("Prekinjeno")
    }
}

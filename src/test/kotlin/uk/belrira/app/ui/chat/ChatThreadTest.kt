/*
 * Runs the app's chat thread screen against the test backend. The tests cover marking a
 * conversation read on opening, sending text, sending a thumbs-up from an empty draft, adding a
 * reaction with a long press, keeping the draft when a send fails, and loading older messages.
 * Rules run in order: the backend, the admin account, then the ChatData seeding, and only then the
 * activity, so the conversation exists before the app starts. openThread opens the conversation by
 * its title and waits for the newest message. Effects on the server are checked by polling the
 * backend store through waitForState.
 */
package uk.belrira.app.ui.chat

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.app.ui.chat.ChatData.ADMIN
import uk.belrira.app.ui.chat.ChatData.BOR
import uk.belrira.app.ui.chat.ChatData.openConversation
import uk.belrira.app.testing.waitForState
import uk.belrira.stubs.objs
import uk.belrira.stubs.str
import uk.belrira.stubs.with

@RunWith(AndroidJUnit4::class)
class ChatThreadTest {
    /**
     * The nanoTime suffix makes the title differ from run to run, so opening by title finds this
     * test's conversation.
     */
    private val title = "Nit ${System.nanoTime() % 1_000_000}"
    private lateinit var conversationId: String

    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val data = ChatData.before {
        // Fifty-five messages from Bor, numbered 1 to 55. Message 55 is the newest and shows on
        // opening; message 1 is reached only after loading older messages.
        conversationId = ChatData.conversation(title, listOf(ADMIN, BOR), *Array(55) { BOR to "Sporočilo ${it + 1}" })
    }
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    private fun openThread() {
        compose.openConversation(title)
        compose.waitForText("Sporočilo 55")
    }

    /**
     * The newest message the backend holds for this conversation, which is the one a send should
     * add.
     */
    private fun lastMessage() = ChatData.messages(conversationId).last()

    private fun waitForBackend(condition: () -> Boolean) = compose.waitForState(condition = condition)

    @Test
    fun openingAConversationShowsItsMessagesAndMarksItRead() {
        openThread()
        // The admin's lastReadAt in the stored conversation turns non-null only once the app has
        // marked the thread read.
        waitForBackend {
            synchronized(TestBackend.store) { TestBackend.store.chatConversations[conversationId]!! }
                .objs("participants").first { it.str("userId") == ChatData.userId(ADMIN) }.str("lastReadAt") != null
        }
    }

    @Test
    fun sendsTheTypedText() {
        openThread()
        compose.onNode(hasSetTextAction()).performTextInput("Pridem ob osmih")
        compose.waitForDescription("Pošlji").performClick()
        compose.waitForText("Pridem ob osmih")
        waitForBackend { lastMessage().str("body") == "Pridem ob osmih" && lastMessage().str("senderId") == ChatData.userId(ADMIN) }
    }

    @Test
    fun sendsAThumbsUpWhenTheDraftIsEmpty() {
        openThread()
        // With an empty draft, the send control becomes the thumbs-up button.
        compose.waitForDescription("Pošlji palec gor").performClick()
        waitForBackend { lastMessage().str("body") == "👍" }
        compose.waitForText("👍")
    }

    @Test
    fun longPressAddsAReaction() {
        openThread()
        // A long press on the newest message opens the reactions. Tapping the heart should add a
        // reaction by the admin to that same message in the backend.
        compose.waitForText("Sporočilo 55").performTouchInput { longClick() }
        compose.waitForText("❤️").performClick()
        waitForBackend {
            lastMessage().objs("reactions").any { it.str("emoji") == "❤️" && it.str("userId") == ChatData.userId(ADMIN) }
        }
        compose.waitForText("❤️")
    }

    @Test
    fun aFailedSendShowsTheReasonAndKeepsTheDraft() {
        openThread()
        // Removed from the conversation on another device: the server no longer lets the user post there.
        synchronized(TestBackend.store) {
            TestBackend.store.chatConversations.update(conversationId) { c ->
                c.with("participants" to c.objs("participants").filter { it.str("userId") != ChatData.userId(ADMIN) })
            }
        }
        compose.onNode(hasSetTextAction()).performTextInput("Ali me kdo sliši?")
        compose.waitForDescription("Pošlji").performClick()
        // The shown error is matched as a substring, and the typed text must still be in the field
        // afterwards.
        compose.waitForText("Pogovor ne obstaja.", substring = true)
        compose.onNode(hasSetTextAction()).assertTextEquals("Ali me kdo sliši?")
    }

    @Test
    fun loadsOlderMessages() {
        openThread()
        // The first node that can scroll to a key is the thread's list, and "older" is the key of
        // the row holding the load-older button.
        val list = compose.onAllNodes(hasScrollToKeyAction()).onFirst()
        list.performScrollToKey("older")
        compose.waitForText("Naloži starejša sporočila").performClick()
        // The button goes away once there is nothing older left to load, so message 1 is in the
        // list by then.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Naloži starejša sporočila")).fetchSemanticsNodes().isEmpty() }
        list.performScrollToNode(hasText("Sporočilo 1"))
        compose.waitForText("Sporočilo 1")
    }
}

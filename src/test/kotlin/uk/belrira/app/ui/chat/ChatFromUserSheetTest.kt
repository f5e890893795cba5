/*
 * Checks that the chat button on a user's sheet opens a direct thread with that person in the chat
 * tab. It searches the users list for the person and opens their sheet, then taps the chat button.
 * It then waits until the backend holds one direct conversation of exactly the admin and that
 * person and the app's chat state has it open. Finally it checks that the router's pending
 * conversation id has been consumed.
 */
package uk.belrira.app.ui.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.app.ui.chat.ChatData.ADMIN
import uk.belrira.app.ui.chat.ChatData.BOR
import uk.belrira.app.testing.waitForState
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

@RunWith(AndroidJUnit4::class)
class ChatFromUserSheetTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theUserSheetsChatButtonOpensThatThreadInKlepet() {
        compose.waitForText("Več").performClick()
        // performScrollTo brings the entry into view in case it sits below the visible part of the
        // menu.
        compose.waitForText("Uporabniki").performScrollTo().performClick()
        // Typing part of the address narrows the list so the person's row can be found.
        compose.onNode(hasSetTextAction()).performTextInput("bor@")
        compose.waitForText("Bor Zupan").performClick()
        compose.waitForText("Odpri pogovor v Klepetu").performScrollTo().performClick()

        val container = ApplicationProvider.getApplicationContext<BelriraApplication>().container
        val people = setOf(ChatData.userId(ADMIN), ChatData.userId(BOR))
        // singleOrNull gives null until the conversation exists, and throws if two direct
        // conversations with these same two people exist.
        fun direct() = synchronized(TestBackend.store) {
            TestBackend.store.chatConversations.all().singleOrNull { c ->
                c.str("kind") == "direct" && c.objs("participants").mapNotNull { it.str("userId") }.toSet() == people
            }
        }
        // The backend must have the direct conversation, and the app must have opened that same
        // conversation.
        compose.waitForState { direct() != null && container.chat.openConversationId == direct()!!.str("id") }
        compose.waitForDescription("Pošlji palec gor")
        compose.waitForText("Bor Zupan")
        // Once the thread is open, the router no longer holds a pending conversation id.
        assertNull(container.router.pendingChatConversationId)
    }
}

/*
 * Checks the conversation list: rows, last-message previews, the unread badge count and the
 * filters. Before launch the data rule seeds a direct conversation with the admin's own message
 * and a group with two messages from another person. showsRow scrolls the list until a row
 * matching a text is composed, since other tests' conversations may be listed first. filter
 * scrolls back to the filters row before tapping.
 */
package uk.belrira.app.ui.chat

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.app.ui.chat.ChatData.ADMIN
import uk.belrira.app.ui.chat.ChatData.ANA
import uk.belrira.app.ui.chat.ChatData.BOR
import uk.belrira.app.testing.waitForState

@RunWith(AndroidJUnit4::class)
class ChatListTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    /**
     * The group is seeded second, so its newest message is later than the direct one's.
     */
    @get:Rule(order = 2) val data = ChatData.before {
        ChatData.conversation(null, listOf(ADMIN, "nejc@belrira.test"), ADMIN to "Kdaj prideš?")
        ChatData.conversation("Skupina seznam", listOf(ADMIN, BOR, ANA), BOR to "Prvo", BOR to "Drugo")
    }
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    /** Scrolls the conversation list to the row and waits for it. */
    private fun showsRow(text: String) {
        // Each scroll attempt throws until a matching row exists, so the wait repeats it for up to
        // 15 s.
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToKeyAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }
        compose.waitForText(text, substring = true)
    }

    private fun filter(title: String) {
        // Showing rows may have scrolled the filters out of view, so the list is scrolled to the
        // item keyed "filters" first.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("filters")
        compose.waitForText(title).performClick()
    }

    @Test
    fun listsConversationsWithFiltersAndTheUnreadBadge() {
        // The tab's badge hides its text from semantics (NavigationBarItem clears the icon's), so the count it shows is read.
        val unread = ChatData.unread(ADMIN)
        val chat = ApplicationProvider.getApplicationContext<BelriraApplication>().container.chat
        // The app's count must match the backend's total across all of the admin's conversations.
        compose.waitForState { chat.unreadCount == unread }

        compose.waitForText("Klepet").performClick()
        showsRow("Skupina seznam")
        // The preview shows the newest message, prefixed by its sender.
        showsRow("Bor: Drugo")
        // The admin's own last message is shown with the "Ti" prefix.
        showsRow("Ti: Kdaj prideš?")

        filter("Skupine")
        showsRow("Skupina seznam")
        // The direct conversation's row is absent under this filter.
        compose.onAllNodesWithText("Nejc Potočnik").assertCountEquals(0)
        filter("Neprebrani")
        showsRow("Skupina seznam")
        // Under this filter the group still shows, and the direct conversation does not.
        compose.onAllNodesWithText("Nejc Potočnik").assertCountEquals(0)
        filter("Vsi")
        showsRow("Nejc Potočnik")
    }
}

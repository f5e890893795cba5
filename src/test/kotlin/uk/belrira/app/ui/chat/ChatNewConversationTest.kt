/*
 * Creates direct and group conversations from the chat tab's new-message button. After each flow
 * it checks that the conversation exists in the backend, whose people are matched as sets of user
 * ids, and that the app shows or opens it. conversationsOf filters the backend's conversations by
 * kind and exact participant set.
 */
package uk.belrira.app.ui.chat

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.StandardTestDispatcher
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
import uk.belrira.app.ui.chat.ChatData.ANA
import uk.belrira.app.ui.chat.ChatData.BOR
import uk.belrira.app.testing.waitForState
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/**
 * New direct and group conversations from the Klepet tab. They navigate after a request; the compose rule's default
 * dispatcher would resume there on the request's thread, a StandardTestDispatcher resumes on the main thread as the
 * app's own dispatcher does.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class ChatNewConversationTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    /**
     * The dispatcher is passed to the compose rule, for the reason given in the class comment.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /**
     * Read through a getter on each use, so it returns the app container's current chat state.
     */
    private val chat get() = ApplicationProvider.getApplicationContext<BelriraApplication>().container.chat

    /** The backend's conversations of this kind whose people are exactly [emails]. */
    private fun conversationsOf(kind: String, vararg emails: String) = synchronized(TestBackend.store) {
        // Comparing sets ignores participant order, and requires the people to match exactly: no
        // more and no fewer.
        val ids = emails.map { ChatData.userId(it) }.toSet()
        TestBackend.store.chatConversations.all()
            .filter { c -> c.str("kind") == kind && c.objs("participants").mapNotNull { it.str("userId") }.toSet() == ids }
    }

    @Test
    fun pencilOpensTheDirectConversationWithAPerson() {
        // Marking the person as seen now makes the thread header show them as online.
        synchronized(TestBackend.store) { TestBackend.store.lastSeen[ChatData.userId(BOR)] = java.time.Instant.now() }
        compose.waitForText("Klepet").performClick()
        compose.waitForDescription("Novo sporočilo").performClick()
        compose.waitForText("Nova skupina")
        compose.waitForText("Bor Zupan").performClick()
        compose.waitForText("Na spletu")
        compose.waitForDescription("Pošlji palec gor")
        // single requires exactly one direct conversation between these two people, so opening the
        // thread must not have created a second one.
        val direct = conversationsOf("direct", ADMIN, BOR).single()
        compose.waitForState { chat.openConversationId == direct.str("id") }
    }

    @Test
    fun createsAGroupWithTheChosenPeople() {
        // The random suffix keeps this group's title unique, so the lookup by title below finds
        // only this run's group.
        val title = "Skupina ${System.nanoTime() % 1_000_000}"
        compose.waitForText("Klepet").performClick()
        compose.waitForDescription("Novo sporočilo").performClick()
        compose.waitForText("Nova skupina").performClick()
        // The name field is found by its placeholder text, since the screen also has other text
        // fields.
        compose.onNode(hasSetTextAction() and hasText("Ime skupine (neobvezno)")).performTextInput(title)
        compose.waitForText("Ana Kovač").performClick()
        compose.waitForText("Bor Zupan").performClick()
        compose.waitForText("Ustvari").performClick()
        compose.waitForDescription("Pošlji palec gor")
        compose.waitForText(title)
        // single fails if the title matches no conversation or more than one.
        val group = synchronized(TestBackend.store) { TestBackend.store.chatConversations.all().single { it.str("title") == title } }
        val people = group.objs("participants").mapNotNull { it.str("userId") }.toSet()
        // The creator is among the participants along with the two people chosen.
        assert(people == setOf(ADMIN, ANA, BOR).map { ChatData.userId(it) }.toSet()) { "participants: $people" }
    }
}

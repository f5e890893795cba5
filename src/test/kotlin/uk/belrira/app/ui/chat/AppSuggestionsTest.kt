/*
 * UI tests for the suggestions screen, reached from Več as admin. A further test checks that a
 * suggestionId extra at launch opens that suggestion's detail. Suggestions are seeded straight
 * into the shared store with suggestion(). What the app sent is read back from the store under its
 * lock, while the screen is driven through compose. Titles carry tag, so these tests match their
 * own seeded rows and not other suggestions in the shared store.
 */
package uk.belrira.app.ui.suggestions

import android.content.Intent
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.app.ui.chat.ChatData
import uk.belrira.stubs.int
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/** Več -> Predlogi as admin: the open and closed lists, a new suggestion, a suggestion's replies and status. */
@RunWith(AndroidJUnit4::class)
class AppSuggestionsTest {
    /**
     * A short number taken from the clock and appended to titles, so each test instance finds its
     * own rows.
     */
    private val tag = System.nanoTime() % 1_000_000

    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = TestBackend.store

    private fun openList() {
        compose.waitForText("Več").performClick()
        compose.waitForText("Predlogi").performScrollTo().performClick()
        // The open list's header is matched by its start only, since more text follows the
        // parenthesis.
        compose.waitForText("Odprti (", substring = true)
    }

    /** Scrolls the screen's list until the node with this text is shown (it may still be loading). */
    private fun scrollTo(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        // performScrollToNode throws while no matching node exists, so the failure is caught and
        // retried until the rows load or 15 seconds pass.
        runCatching { compose.onNode(hasScrollToKeyAction()).performScrollToNode(hasText(text, substring)) }.isSuccess
    }

    private fun tapRow(text: String) {
        scrollTo(text, substring = true)
        compose.waitForText(text, substring = true).performClick()
    }

    @Test
    fun listsOpenAndClosedSuggestionsAndSendsANewOne() {
        val closed = suggestion(store, "Zaključen predlog $tag", "done")
        openList()
        // Closed suggestions sit behind a toggle further down. The list is scrolled to its
        // "closed" item and the toggle tapped before the row is sought.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("closed")
        compose.waitForText("Pokaži zaključene", substring = true).performClick()
        scrollTo("#${closed.second} Zaključen predlog $tag")

        tapRow("Nov predlog")
        // Each input field is found by its label text together with a text input action.
        compose.onNode(hasSetTextAction() and hasText("Naslov")).performTextInput("Temni način $tag")
        compose.onNode(hasSetTextAction() and hasText("Opis")).performTextInput("Ponoči bi bil zaslon manj svetel.")
        compose.waitForText("Pošlji").performClick()
        compose.waitUntil(15_000) { synchronized(store) { store.suggestions.all().any { it.str("title") == "Temni način $tag" } } }
        val created = synchronized(store) { store.suggestions.all().single { it.str("title") == "Temni način $tag" } }
        // A suggestion sent from this list is saved with screen "aplikacija" and the admin's user
        // id as its author.
        assert(created.str("screen") == "aplikacija" && created.str("authorUserId") == ChatData.userId(ChatData.ADMIN)) { created.toString() }
        scrollTo("#${created.int("number")} Temni način $tag")
    }

    @Test
    fun repliesToASuggestionAndChangesItsStatus() {
        val (id, number) = suggestion(store, "Predlog za odgovor $tag", "open")
        openList()
        // Rows read "#number title", so the seeded number and title pick out this row.
        tapRow("#$number Predlog za odgovor $tag")
        compose.waitForText("Predlog #$number")
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("reply")
        compose.onNode(hasSetTextAction() and hasText("Odgovor")).performTextInput("Hvala, preučimo.")
        compose.waitForText("Pošlji").performClick()
        compose.waitForText("Hvala, preučimo.")
        // The reply shows with its author line, and the store must hold it under this suggestion's
        // id.
        compose.waitForText("Maja Novak · skrbnik")
        compose.waitUntil(15_000) {
            synchronized(store) { store.suggestionComments.all().any { it.str("suggestionId") == id && it.str("body") == "Hvala, preučimo." } }
        }

        compose.onNode(hasScrollToKeyAction()).performScrollToKey("status")
        // The status control is the node that carries both the "Stanje" label and the current
        // "Nov" value. Choosing "V delu" must save "in_progress".
        compose.onNode(hasText("Stanje") and hasText("Nov")).performClick()
        compose.waitForText("V delu").performClick()
        compose.waitUntil(15_000) { synchronized(store) { store.suggestions[id]!!.str("status") } == "in_progress" }
        // The screen's name and the new status label are shown joined by " · ".
        compose.waitForText("Lokacije · V delu")
    }
}

/** A suggestion of Ana's for one test; returns its id and number. */
internal fun suggestion(store: uk.belrira.stubs.StubStore, title: String, status: String): Pair<String, Int> = synchronized(store) {
    val now = Instant.now().toString()
    // The number is one above the highest in the store, so the store must already hold a
    // suggestion, as maxOf has no result on an empty list.
    val number = (store.suggestions.all().maxOf { it.int("number")!! }) + 1
    // The store assigns the id, which is read back from the added record.
    val id = store.suggestions.add(jsonOf("number" to number, "authorUserId" to ChatData.userId(ChatData.ANA), "screen" to "lokacije",
        "title" to title, "body" to "Opis predloga.", "status" to status, "createdAt" to now, "updatedAt" to now,
        "doneAt" to null)).str("id")!!
    id to number
}

/** A notification's tap: MainActivity started with the suggestion's id opens its detail over the Predlogi list. */
@RunWith(AndroidJUnit4::class)
class AppSuggestionDeepLinkTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    /**
     * An empty compose rule, because the activity is launched below with its own intent and not by
     * the rule.
     */
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    @Test
    fun theSuggestionIdExtraOpensThatSuggestion() {
        val (id, number) = suggestion(TestBackend.store, "Predlog iz obvestila", "open")
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("suggestionId", id)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitForText("Predlog #$number")
            compose.waitForText("Predlog iz obvestila")
        }
    }
}

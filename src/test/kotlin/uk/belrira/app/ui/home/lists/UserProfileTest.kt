/*
 * Runs two flows on the profile screen reached through "Več" and "Moj profil": the admin sees
 * their own account and the team and then logs out, and a separate account deletes itself. Both
 * flows end by waiting for "Naroči tisk fotografij", the text the tests expect once the session is
 * gone. The delete test adds a rule that creates the account in the store before SignedIn uses it.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.SignedIn
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

@RunWith(AndroidJUnit4::class)
class UserProfileTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTheUserAndTeamAndLogsOutAfterConfirming() {
        compose.waitForText("Več").performClick()
        // The entry is scrolled into view before the click, as it can lie below the visible part
        // of the menu.
        compose.waitForText("Moj profil").performScrollTo().performClick()
        compose.waitForText("Moj račun")
        compose.waitForText("Vi")
        compose.waitForText("Člani ekipe", substring = true)
        compose.waitForText("Ana Kovač")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Odjava"))
        compose.waitForText("Odjava").performClick()
        // Once the first "Odjava" opens the confirmation, two nodes carry that text; onLast taps
        // the later one, the confirming button.
        compose.onAllNodesWithText("Odjava").onLast().performClick()
        compose.waitForText("Naroči tisk fotografij")
    }
}

/** Deleting an account needs an account of its own: made in the backend before the app signs in with it. */
@RunWith(AndroidJUnit4::class)
class UserProfileDeleteAccountTest {
    /**
     * Id of the account created in before(); the test polls the store with it to see the deletion.
     */
    private var id = ""
    @get:Rule(order = 0) val backend = TestBackend()
    /**
     * At order 1 this runs after the backend rule and before SignedIn at order 2, so the user and
     * its password exist when the sign-in uses them.
     */
    @get:Rule(order = 1) val account = object : ExternalResource() {
        override fun before() {
            id = TestBackend.store.users.add(jsonOf("email" to "odhaja@belrira.test", "name" to "Oto Odhaja", "role" to "caretaker",
                "status" to "active", "createdAt" to Instant.now().toString(), "locationId" to null)).str("id")!!
            TestBackend.store.passwords[id] = "odhaja123"
        }
    }
    @get:Rule(order = 2) val signedIn = SignedIn("odhaja@belrira.test", "odhaja123")
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun deletesTheOwnAccountAfterConfirming() {
        compose.waitForText("Več").performClick()
        compose.waitForText("Moj profil").performScrollTo().performClick()
        compose.waitForText("Oto Odhaja")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Izbriši račun"))
        compose.waitForText("Izbriši račun").performClick()
        compose.waitForText("Izbriši").performClick()
        // Waits up to 15 s for the store record to vanish, so the deletion is checked in the
        // backend and not only on screen.
        compose.waitUntil(15_000) { TestBackend.store.users[id] == null }
        compose.waitForText("Naroči tisk fotografij")
    }
}

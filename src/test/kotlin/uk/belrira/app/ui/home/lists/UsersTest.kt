/*
 * UI tests of the admin's user list reached through "Več" and "Uporabniki". Each test seeds a user
 * of its own with newUser, filters the list by that user's e-mail prefix with openUsersAndFind,
 * and then drives one flow: approving with a role, editing fields and making reset links, opening
 * a direct chat, or deleting after a confirmation. Effects are checked in the backend store
 * through users, mostly with waitUntil polls of up to 15 s, because the screen's requests finish
 * asynchronously.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

@RunWith(AndroidJUnit4::class)
class UsersTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read goes to TestBackend.store as it stands at that moment.
     */
    private val users get() = TestBackend.store.users

    @Test
    fun approvesAPendingUserWithTheChosenRole() {
        val id = newUser("Tina Čaka", "pending")
        openUsersAndFind("tina.caka@")
        // With the filter applied, the pending section holds just this user; after approval the
        // same user is counted under "VSI UPORABNIKI (1)".
        compose.waitForText("V PRIPRAVI (1)")
        compose.waitForText("Potrdi").performClick()
        compose.waitForText("Potrdi: Tina Čaka")
        // The assertion below ties the picked "Skrbnik" to the stored role "caretaker".
        compose.waitForText("Skrbnik").performClick()
        compose.waitUntil(15_000) { users[id]!!.str("status") == "active" }
        assertEquals("caretaker", users[id]!!.str("role"))
        compose.waitForText("VSI UPORABNIKI (1)")
    }

    @Test
    fun editsAUserAndMakesPasswordResetLinks() {
        val id = newUser("Urban Uredi", "active")
        openUsersAndFind("urban.uredi@")
        compose.waitForText("Urban Uredi").performClick()
        // Editable and holding the current name matches the name field only, not the row or the
        // sheet's title.
        compose.onNode(hasSetTextAction() and hasText("Urban Uredi")).performTextReplacement("Urban Novak")
        pick("Stanje", "Onemogočen")
        // These picks are checked in the store as status "suspended" and locationId "loc-4".
        pick("Lokacija", "Koper")
        compose.waitForText("Shrani spremembe").performScrollTo().performClick()
        compose.waitUntil(15_000) { users[id]!!.str("name") == "Urban Novak" }
        assertEquals("suspended" to "loc-4", users[id]!!.str("status") to users[id]!!.str("locationId"))
        // The sheet must be closed before the row is tapped again, or "Urban Novak" could match
        // the field inside the sheet.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Shrani spremembe").fetchSemanticsNodes().isEmpty() }

        compose.waitForText("Urban Novak").performClick()
        compose.waitForText("Pošlji povezavo po e-pošti").performScrollTo().performClick()
        compose.waitForText("Povezava za novo geslo je poslana na urban.uredi@belrira.test.").performScrollTo()
        compose.waitForText("Ustvari povezavo za deljenje").performScrollTo().performClick()
        compose.waitForText("/reset-password/", substring = true)
        compose.waitForText("Velja do", substring = true)
        // One token per reset action: the e-mailed link and the shareable one. Each resetTokens
        // value is a pair whose first element is the user's id.
        assertEquals(2, TestBackend.store.resetTokens.values.count { it.first == id })
    }

    @Test
    fun opensADirectChatWithTheUser() {
        val id = newUser("Cene Klepet", "active")
        openUsersAndFind("cene.klepet@")
        compose.waitForText("Cene Klepet").performClick()
        compose.waitForText("Odpri pogovor v Klepetu").performScrollTo().performClick()
        compose.waitUntil(15_000) {
            // The chat counts as opened once any stored conversation lists the user among its
            // participants.
            TestBackend.store.chatConversations.all().any { c -> c.objs("participants").any { it.str("userId") == id } }
        }
        compose.waitForText("Cene Klepet")
        // The search field's text gone means the users screen has left the view.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Išči uporabnika").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun deletesAUserOnlyAfterConfirming() {
        val id = newUser("Dora Briši", "active")
        openUsersAndFind("dora.brisi@")
        compose.waitForText("Dora Briši").performClick()
        compose.waitForText("Izbriši uporabnika").performScrollTo().performClick()
        compose.waitForText("Izbriši uporabnika?")
        // Cancelling must keep the user; the action is then repeated and confirmed with "Izbriši".
        compose.waitForText("Prekliči").performClick()
        compose.waitForText("Izbriši uporabnika").performScrollTo().performClick()
        compose.waitForText("Izbriši").performClick()
        compose.waitUntil(15_000) { users[id] == null }
        // With the user gone, the still-filtered list shows "Ni zadetkov".
        compose.waitForText("Ni zadetkov")
    }

    /** An account of this test's own, so the seeded ones stay as they are for other tests. */
    private fun newUser(name: String, status: String): String {
        val email = name.lowercase().replace(' ', '.').replace('č', 'c').replace('š', 's') + "@belrira.test"
        // Role location_manager with no phone and no location; str("id")!! fails the test at once
        // if the store returns no id.
        return users.add(jsonOf("email" to email, "name" to name, "role" to "location_manager", "status" to status,
            "createdAt" to Instant.now().toString(), "phone" to null, "locationId" to null)).str("id")!!
    }

    /** Opens the sheet's drop-down field [label] and picks [option]. */
    private fun pick(label: String, option: String) {
        // Requiring a click action matches the drop-down field itself rather than any other node
        // showing the label text.
        compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
        compose.waitForText(option).performClick()
    }

    /** Searches by e-mail, so the only node with the user's name is the row. */
    private fun openUsersAndFind(query: String) {
        compose.waitForText("Več").performClick()
        compose.waitForText("Uporabniki").performScrollTo().performClick()
        compose.waitForText("Išči uporabnika")
        // The only text field on the screen is the search box.
        compose.onNode(hasSetTextAction()).performTextInput(query)
    }
}

/*
 * Signs a freshly created customer in before MainActivity starts, then drives logging out,
 * deleting the account and a staff sign-in from the public site. The customer is created when the
 * test instance is built, so its email can be handed to the SignedIn rule, which runs between the
 * backend rule and the activity launch. Results are checked on the app's token store and auth
 * state and directly in TestBackend.store.
 */
package uk.belrira.app.core

import uk.belrira.app.testing.container
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.SignedIn
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText

/** Jobs 6, 10, 11 and 12: log in from the public site, staff and customer log out, delete the account. */
@RunWith(AndroidJUnit4::class)
class SignInOutTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val customer = newAccount("customer")
    @get:Rule(order = 1) val signedIn = SignedIn(customer.second, "geslo1234")

    /**
     * Waits for a clickable node with this text inside a dialog and clicks the first match, so a
     * button with the same text outside the dialog is never pressed.
     */
    private fun clickInDialog(text: String) {
        val button = hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())
        compose.waitUntil(15_000) { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(button).onFirst().performClick()
    }

    /** True while the backend still accepts this refresh token (it is used up by the check). */
    private fun refreshAccepted(refreshToken: String?) =
        synchronized(TestBackend.store) { TestBackend.store.rotateRefreshToken(refreshToken.orEmpty()) != null }

    @Test
    fun aCustomerLogsOutFromTheAccountTab() {
        // Captured before logout so the test can check afterwards that the backend no longer
        // accepts it.
        val refreshToken = container.tokens.refreshToken
        compose.waitForText("Račun").performClick()
        compose.waitForText(customer.second)
        compose.waitForText("Odjava").performScrollTo().performClick()
        compose.waitForText("Naroči tisk fotografij")
        assertNull(container.tokens.accessToken)
        assertFalse(refreshAccepted(refreshToken))
    }

    @Test
    fun aCustomerDeletesTheirAccount() {
        compose.waitForText("Račun").performClick()
        compose.waitForText("Izbriši račun").performScrollTo().performClick()
        clickInDialog("Izbriši")
        compose.waitForText("Naroči tisk fotografij")
        // The account must be gone from the store's users, not merely signed out in the app.
        assertNull(synchronized(TestBackend.store) { TestBackend.store.users[customer.first] })
        assertNull(container.auth.user)
    }

    @Test
    fun staffLogInFromThePublicSiteAfterAWrongPassword() {
        compose.waitForText("Račun").performClick()
        compose.waitForText("Odjava").performScrollTo().performClick()
        compose.waitForDescription("Prijava").performClick()
        // The collection is queried again at each indexed access, so fields[0] and fields[1]
        // resolve to the email and password inputs once the form has appeared.
        val fields = compose.onAllNodes(hasSetTextAction())
        compose.waitForText("E-pošta")
        fields[0].performTextInput("ana@belrira.test")
        fields[1].performTextInput("napacno")
        // Several nodes carry this text; only the first clickable one is pressed.
        compose.onAllNodes(hasText("Prijava") and hasClickAction()).onFirst().performClick()
        compose.waitForText("Napačna e-pošta ali geslo.")
        // Replacing rather than typing again clears the wrong password before the correct one goes
        // in.
        fields[1].performTextReplacement("ana12345")
        compose.onAllNodes(hasText("Prijava") and hasClickAction()).onFirst().performClick()
        compose.waitForText("Lokacije")
        // The account signed in here is a location manager, which must reach the staff dashboard.
        assertEquals("location_manager", container.auth.user?.role)
    }
}

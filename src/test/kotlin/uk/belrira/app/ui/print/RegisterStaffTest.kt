/*
 * Drives the signed-out staff sign-up through MainActivity in Compose UI tests and checks the
 * outcome against TestBackend's store. Each test reaches the form through openRegister and fills
 * it with the fill and field helpers from the print package. It submits through the submit node,
 * then reads TestBackend.store directly to confirm what the server did or did not save. The
 * backend rule has the lower order, so it wraps the compose rule and is in place before the
 * activity starts.
 */
package uk.belrira.app.ui.auth

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.app.ui.print.field
import uk.belrira.app.ui.print.fill
import uk.belrira.stubs.str

/** Signed out: Prijava -> "Registriraj se" -> RegisterScreen (staff sign-up that waits for an admin). */
@RunWith(AndroidJUnit4::class)
class RegisterStaffTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use runs a fresh query; requiring a click action as well as the text
     * narrows it to the button, so a plain text node with the same words does not match.
     */
    private val submit get() = compose.onNode(hasText("Registracija") and hasClickAction())

    private fun openRegister() {
        compose.waitForDescription("Prijava").performClick()
        compose.waitForText("Nimaš računa? Registriraj se").performScrollTo().performClick()
        compose.waitForText("Ustvarite račun")
    }

    @Test
    fun staffSignsUpWithALocationFromTheTypeAheadAndWaitsForApproval() {
        // nanoTime makes the address unique per run, so it cannot clash with an existing account
        // and the single lookup below finds exactly one user.
        val email = "nov-${System.nanoTime()}@belrira.test"
        openRegister()
        compose.fill("Ime" to "Tina", "Priimek" to "Kos", "E-pošta" to email, "Geslo" to "geslo1234", "Telefonska številka" to "041 555 666")
        // Typing "btc" into the location field brings up type-ahead suggestions, and the test
        // picks "Ljubljana BTC" from them.
        compose.field("Lokacija, s katero imate opravka").performScrollTo().performTextInput("btc")
        compose.waitForText("Ljubljana BTC").performScrollTo().performClick()
        compose.waitForText("Lokacija izbrana.")
        submit.performScrollTo().performClick()

        compose.waitForText("Račun je ustvarjen in čaka na potrditev administratorja.")
        compose.waitForText("Nazaj na prijavo")
        val user = TestBackend.store.users.all().single { it.str("email") == email }
        val btc = TestBackend.store.locations.all().single { it.str("name") == "Ljubljana BTC" }
        // The stored locationId must equal the id of the picked location, which shows the id was
        // sent rather than the typed text. The account must also be pending with role
        // location_manager.
        assertEquals(listOf("Tina Kos", "pending", "location_manager", "041 555 666", btc.str("id")),
            listOf(user.str("name"), user.str("status"), user.str("role"), user.str("phone"), user.str("locationId")))
    }

    @Test
    fun signUpNeedsNamesOfTwoLettersAndAnEightCharacterPasswordAndShowsTheServersRefusal() {
        val usersBefore = TestBackend.store.users.all().size
        openRegister()
        // Both fields start one short: "T" is one letter and "geslo12" is seven characters, so
        // submit stays disabled.
        compose.fill("Ime" to "T", "Priimek" to "Kos", "E-pošta" to "kupec@belrira.test", "Geslo" to "geslo12")
        submit.assertIsNotEnabled()
        // Appending "3" gives "geslo123", which is eight characters, but the one-letter first name
        // still keeps submit disabled.
        compose.field("Geslo").performScrollTo().performTextInput("3")
        submit.assertIsNotEnabled()
        // "T" plus "i" gives "Ti", which meets the two-letter rule and enables submit. The address
        // is expected to belong to an existing account, so the server refuses it.
        compose.field("Ime").performScrollTo().performTextInput("i")
        submit.assertIsEnabled().performScrollTo().performClick()

        compose.waitForText("Uporabnik s tem e-poštnim naslovom že obstaja.", substring = true)
        // After the refusal the button stays enabled, and the user count shows that nothing was
        // saved.
        submit.assertIsEnabled()
        assertEquals(usersBefore, TestBackend.store.users.all().size)
    }
}

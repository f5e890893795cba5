/*
 * Edits the Wi-Fi networks of Opatija on its detail page. The test adds a network, sees the
 * short-password error and the disabled save button, fixes the password, deletes the existing
 * network and saves. It then reads the saved list for the location from the backend store. New
 * fields are found by their label combined with empty text, so the fresh row's fields are the ones
 * typed into.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.int
import uk.belrira.stubs.str

/** The Wi-Fi card edits a local copy of the networks; Shrani replaces the location's list (PUT wifi-networks). */
@RunWith(AndroidJUnit4::class)
class LocationWifiCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    /**
     * Matches an edit field whose text is empty; combined with a label, it picks the new network's
     * field rather than one already filled.
     */
    private val empty = SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(""))

    @Test
    fun addsANetworkRemovesOneAndSaves() {
        page.open("Opatija")
        page.section("wifi")
        page.text("Belrira-1")
        page.tap("Dodaj omrežje")
        page.reveal(hasSetTextAction() and hasText("SSID") and empty).performTextInput("Kavarna")
        // "kratko" has six characters, two short of the minimum in the hint.
        page.reveal(hasSetTextAction() and hasText("Geslo · 8–63 znakov") and empty).performTextInput("kratko")
        // A WPA password needs 8 to 63 characters: the card says so and won't save.
        page.text("»Kavarna«: Geslo WPA mora imeti 8 do 63 znakov.")
        page.node(hasText("Shrani") and hasClickAction()).assertIsNotEnabled()
        // The field now holds kratko, so it is found by that text; kavarna123 has ten characters,
        // which is inside the 8 to 63 range.
        page.reveal(hasSetTextAction() and hasText("kratko")).performTextReplacement("kavarna123")
        // The saved list ends up holding only Kavarna, so this tap removes Belrira-1.
        page.tap(hasText("Izbriši") and hasClickAction())
        page.notice("Shranjeno 1 Wi-Fi omrežje. Avtomat jih prevzame sam.") { page.tap("Shrani") }

        val saved = TestBackend.store.wifi.getValue(TestBackend.store.locations.all().first { it.str("name") == "Opatija" }.str("id")!!)
        assertEquals(listOf("Kavarna" to "kavarna123"), saved.map { it.str("ssid") to it.str("password") })
        // The stored priority is 2 even though Kavarna is the only network saved.
        assertEquals(2, saved.single().int("priority"))
    }
}

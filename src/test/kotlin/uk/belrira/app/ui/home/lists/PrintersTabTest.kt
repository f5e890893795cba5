/*
 * Drives the admin's printers tab in the launched activity: it checks the per-location count and
 * the media figure of the first location, then narrows the list by typing into the search field,
 * once to a single match and once to no match. The rules start the backend first, then the admin
 * account, then the activity.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText

@RunWith(AndroidJUnit4::class)
class PrintersTabTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun listsPrintersPerLocationAndFiltersBySearch() {
        compose.waitForText("Tiskalniki").performClick()
        compose.waitForText("Foto tiskalniki (3)")
        // The location lowest on media comes first.
        compose.waitForText("40 / 700")
        compose.onNode(hasSetTextAction()).performTextInput("beo")
        compose.waitForText("Foto tiskalniki (1)")
        compose.waitForText("Noben tiskalnik ni dosegljiv")
        // performTextReplacement swaps the whole query, so "beo" does not stay in front of "xyz".
        compose.onNode(hasSetTextAction()).performTextReplacement("xyz")
        compose.waitForText("Ni zadetkov za »xyz«.")
    }
}

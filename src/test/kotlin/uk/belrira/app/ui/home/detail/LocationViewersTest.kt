/*
 * Opens the Opatija detail page and checks three viewers. The first is the photo viewer dialog,
 * paged by swipe and opened from a thumbnail. The second is the camera snapshot dialog. The third
 * is a contract tap that must start a view intent for another app. Both dialog tests wait until no
 * dialog node is left, so a lingering dialog fails them. Two tests open the page with revisit =
 * true.
 */
package uk.belrira.app.ui.home

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.BelriraApplication
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend

/** What the detail page opens over itself or hands to other apps: photos, the camera snapshot, a contract. */
@RunWith(AndroidJUnit4::class)
class LocationViewersTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    /**
     * Matches clickable nodes that carry a content description; below, the third one's description
     * is used both to tap it and to expect it inside the viewer.
     */
    private val thumbnail = hasClickAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)

    @Test
    fun pagesThroughThePhotosAndClosesTheViewer() {
        page.open("Opatija")
        page.section("photos")
        page.tap("Odpri arhiv")
        page.text("1 / 6")
        // A left swipe on the dialog moves one photo forward, from 1 / 6 to 2 / 6.
        compose.onNode(isDialog()).performTouchInput { swipeLeft() }
        page.text("2 / 6")
        page.tap(SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf("Zatvori")))
        // Waits up to 15 seconds until no dialog node remains, so the thumbnail lookup below reads
        // the page and not the closing viewer.
        compose.waitUntil(15_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }

        // A thumbnail opens the viewer on its own photo.
        val third = page.all(thumbnail)[2].config[SemanticsProperties.ContentDescription].single()
        // Narrowing the thumbnail matcher by that exact description taps only the third thumbnail,
        // and the viewer must then read 3 / 6.
        page.tap(thumbnail and SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(third)))
        page.text("3 / 6")
        page.waitFor(hasText(third))
    }

    @Test
    fun opensTheCameraSnapshot() {
        page.open("Opatija", revisit = true)
        page.section("cameras")
        page.tap(hasContentDescription("Posnetek kamere"))
        page.text("Posnetek")
        page.tap("Zapri")
        compose.waitUntil(15_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun opensAContractInTheBrowser() {
        page.open("Opatija", revisit = true)
        page.section("contracts")
        page.tap("pogodba-1.pdf")
        // The app also asks for the notification permission at start; the contract is the view intent.
        val started = shadowOf(ApplicationProvider.getApplicationContext<BelriraApplication>())
        var view: Intent? = null
        compose.waitUntil(15_000) {
            // generateSequence stops at the first null, so each poll drains the recorded starts,
            // keeps the first ACTION_VIEW intent and discards the others, such as the permission
            // request.
            view = generateSequence { started.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            view != null
        }
        // Only checks that the data URI contains /files/; the !! operators throw if no intent was
        // found or the intent has no data.
        assertTrue(view!!.dataString!!.contains("/files/"))
    }
}

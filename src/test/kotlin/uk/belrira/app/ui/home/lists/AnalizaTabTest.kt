/*
 * Walks the Analiza tab of the running app and checks its totals headers, an issues row, the
 * location table sorted by tapping Lokacija twice, and the current year's column. scrollTo retries
 * a scroll until the text appears in the scroll container. assertRankOne matches a table row by
 * the vertical centres of its nodes.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import kotlin.math.abs
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText

@RunWith(AndroidJUnit4::class)
class AnalizaTabTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsMasterSalesIssuesSortableLocationTableAndYears() {
        compose.waitForText("Analiza").performClick()
        compose.waitForText("Letos €")
        scrollTo("Box ni povezan")
        scrollTo("L €")
        // The first tap on Lokacija ranks Beograd Ušće first; the second tap, on the first
        // Lokacija node, puts Opatija first.
        compose.waitForText("Lokacija").performClick()
        assertRankOne("Beograd Ušće")
        compose.onAllNodesWithText("Lokacija").onFirst().performClick()
        assertRankOne("Opatija")
        scrollTo("Promet €")
        compose.waitForText(LocalDate.now().year.toString())
    }

    private fun scrollTo(text: String) {
        compose.waitUntil(15_000) {
            // performScrollToNode throws while the target is not yet in the list; runCatching
            // turns that failure into false, so waitUntil keeps trying for up to 15 seconds.
            runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    /** The row ranked "1." in the location table is the one with this name. */
    private fun assertRankOne(name: String) {
        compose.waitUntil(5_000) {
            val rankY = compose.onAllNodesWithText("1.").fetchSemanticsNodes().map { it.boundsInRoot.center.y }
            val nameY = compose.onAllNodesWithText(name).fetchSemanticsNodes().map { it.boundsInRoot.center.y }
            // A name is on the same row when its centre lies less than one pixel from the centre
            // of any "1." node.
            rankY.any { r -> nameY.any { abs(it - r) < 1f } }
        }
    }
}

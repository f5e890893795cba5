/*
 * Checks that a cold start with no signed-in account opens the public site and then shows prices
 * fetched from the backend. The TestBackend rule has order 0, so it is set up before the compose
 * rule launches MainActivity.
 */
package uk.belrira.app.core

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.TestBackend

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsSignedOutOnThePublicSiteWithPricesFromTheBackend() {
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Naroči tisk fotografij").fetchSemanticsNodes().isNotEmpty() }
        // A substring match, so any rendered price line that contains this text counts.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("na sliko", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}

package uk.belrira.app.testing

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst

/** Waits (real time, the app talks to the backend on other threads) until a node with this text is shown. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000): SemanticsNodeInteraction {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text, substring = substring).onFirst()
}

/** Like [waitForText], for a node with this content description (icons, icon buttons). */
fun ComposeTestRule.waitForDescription(description: String, substring: Boolean = false, timeoutMillis: Long = 15_000): SemanticsNodeInteraction {
    waitUntil(timeoutMillis) { onAllNodesWithContentDescription(description, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithContentDescription(description, substring = substring).onFirst()
}

/** Waits until [condition] (app state, not a node) holds, letting the main thread run what sockets and loads posted there. */
fun ComposeTestRule.waitForState(timeoutMillis: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { waitForIdle(); condition() }

/*
 * Composes AlertsScreen on its own with the application's container and adds a critical generic
 * notice to the backend store. It then checks that tapping the notice's Potrdi button sets
 * resolvedAt in the store and removes the notice from the screen. The container's realtime issues
 * are refreshed before composing, so the new notice is already loaded. Every notice carries a
 * button with the same text, so potrdiBeside finds the right one by vertical position.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/** Module "obvestila" has a route but no button that leads to it, so AlertsScreen is composed directly. */
@RunWith(AndroidJUnit4::class)
class AlertsTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createComposeRule()

    @Test
    fun acknowledgingACloudNoticeResolvesItAndDropsIt() {
        // resolvedAt is null, so the notice starts unresolved; its id, taken from the returned
        // object, is used for the final check.
        val notice = TestBackend.store.notifications.add(jsonOf("kind" to "generic", "severity" to "critical",
            "title" to "Potrdi me", "message" to "Obvestilo za potrditev.", "createdAt" to Instant.now().toString(), "resolvedAt" to null))
        val container = ApplicationProvider.getApplicationContext<BelriraApplication>().container
        // runBlocking waits until the refresh has finished before the screen is composed.
        runBlocking { container.realtime.refreshIssues() }
        compose.setContent { CompositionLocalProvider(LocalAppContainer provides container) { AlertsScreen(onBack = {}) } }

        compose.waitForText("Težave")
        // Scrolls until the message is composed, so that the message and its button both have
        // bounds to compare.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Obvestilo za potrditev."))
        potrdiBeside("Obvestilo za potrditev.").performScrollTo().performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Potrdi me").fetchSemanticsNodes().isEmpty() }
        // check throws IllegalStateException when the stored notice still has no resolvedAt.
        check(TestBackend.store.notifications[notice.str("id")]!!.str("resolvedAt") != null)
    }

    /** The "Potrdi" button on the same line as [message]. */
    private fun potrdiBeside(message: String) = compose.onAllNodesWithText("Potrdi").let { all ->
        val y = compose.onAllNodesWithText(message).fetchSemanticsNodes().single().boundsInRoot.top
        // Picks the Potrdi node whose top is nearest the message's top; for example, buttons with
        // tops 100 and 400 and a message at 390 select the second button.
        val index = all.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.top - y) }.index
        all[index]
    }
}

/*
 * Checks that an issues:updated event pushed over the realtime connection reaches the Analiza
 * screen for an admin. The test waits for the socket, adds an unresolved notification to the store
 * and emits the issues response built from the store's rows. It then waits first for the
 * coordinator's rows and then for the text on screen.
 */
package uk.belrira.app.core.realtime

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.container
import uk.belrira.app.testing.waitForState
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.issueRows
import uk.belrira.stubs.issuesResponse
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str
import uk.belrira.stubs.with

@RunWith(AndroidJUnit4::class)
class RealtimeEventsTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun anIssuePushedByTheBackendShowsOnAnalizaWithoutARefetch() {
        compose.waitForState { container.realtime.isConnected }
        val title = "Potisnjeno opozorilo ${System.nanoTime()}"
        val store = TestBackend.store
        // Adding and emitting under one lock means the emitted list is built from a store that
        // already holds the new notification.
        val notice = synchronized(store) {
            store.notifications.add(jsonOf("kind" to "generic", "severity" to "warning", "title" to title,
                "message" to "Sporočilo strežnika.", "createdAt" to store.now().toString(), "resolvedAt" to null)).also {
                store.emit("issues:updated", store.issuesResponse(store.issueRows()))
            }.str("id")!!
        }
        compose.waitForState { container.coordinator.issueRows.any { it.title == title } }
        // Scrolls the first scrollable list to its "issues" item, so the row gets composed and can
        // be found by text.
        compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("issues")
        compose.waitForText(title)
        // Sets resolvedAt on the added notification, so the shared store no longer holds it as
        // unresolved.
        synchronized(store) { store.notifications.update(notice) { it.with("resolvedAt" to store.now().toString()) } }
    }
}

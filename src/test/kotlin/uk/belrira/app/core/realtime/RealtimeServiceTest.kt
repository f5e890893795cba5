/*
 * Checks that for a location manager, an issues:updated event leads to a refetch of the manager's
 * own issues instead of taking the pushed list. The test connects the realtime service and adds a
 * camera error to the box at the manager's location. It then pushes an empty list and waits until
 * the error shows among the coordinator's rows. The finally block removes the error and
 * disconnects.
 */
package uk.belrira.app.core.realtime

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.testing.container
import uk.belrira.app.testing.waitFor
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.issuesResponse
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.objs
import uk.belrira.stubs.str
import uk.belrira.stubs.with

@RunWith(AndroidJUnit4::class)
class RealtimeServiceTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val locationManager = Accounts.locationManager

    @Test
    fun aLocationManagerRefetchesTheirOwnIssuesInsteadOfTakingThePushedList() {
        val realtime = container.realtime
        realtime.connect(container.auth.user!!.tenantId)
        waitFor { realtime.isConnected && container.coordinator.computedAt != null }
        runBlocking { realtime.refreshIssues() } // after the fetches the connect started
        val store = TestBackend.store
        // Finds the box at the location stored on the signed-in user's record in the store.
        val boxId = synchronized(store) { store.boxAt(container.auth.user!!.let { store.users[it.id]!!.str("locationId") })!!.str("id")!! }
        val title = "Napaka kamere ${System.nanoTime()}"
        try {
            synchronized(store) {
                store.boxes.update(boxId) { it.with("liveErrors" to it.objs("liveErrors") + jsonOf("id" to "cam-test", "kind" to "camera",
                    "title" to title, "message" to "Kamera ne odgovarja.", "since" to store.now().toString())) }
                // The pushed list is the whole tenant's and empty here; the manager's own list has the new error.
                store.emit("issues:updated", store.issuesResponse(emptyList()))
            }
            // Since the pushed list is empty, only a refetch can bring this title into the rows.
            waitFor { container.coordinator.issueRows.any { it.title == title } }
        } finally {
            synchronized(store) { store.boxes.update(boxId) { it.with("liveErrors" to it.objs("liveErrors").filter { e -> e.str("id") != "cam-test" }) } }
            realtime.disconnect()
        }
    }
}

/*
 * Opens the surveillance cameras screen from the "Več" menu as admin, checks a location's cameras
 * with their address, then opens a snapshot and closes it again. Before any UI step, each camera
 * record in the backend store gets a lastSnapshotAt of now.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str
import uk.belrira.stubs.with

@RunWith(AndroidJUnit4::class)
class SurveillanceCamerasTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun groupsCamerasPerLocationAndOpensASnapshot() {
        // A snapshot older than five minutes is hidden; the backend was seeded when the run began.
        val cameras = TestBackend.store.surveillanceCameras
        // Each record is replaced through update with a copy carrying the new timestamp; a record
        // without an id fails the test at the !!.
        cameras.all().forEach { cam -> cameras.update(cam.str("id")!!) { it.with("lastSnapshotAt" to java.time.Instant.now().toString()) } }

        compose.waitForText("Več").performClick()
        compose.waitForText("Nadzorne kamere").performClick()
        compose.waitForText("LJUBLJANA BTC")
        compose.waitForText("192.0.2.22")
        compose.waitForDescription("Posnetek kamere").performClick()
        compose.waitForText("Zapri").performClick()
        // Passes only once no node with "Zapri" remains, so the snapshot view has really closed,
        // not just received the click.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Zapri").fetchSemanticsNodes().isEmpty() }
    }
}

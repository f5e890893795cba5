/*
 * Signs in as a caretaker, waits until the session's realtime link, scheduled refresh work and
 * stored live card all exist, then logs out from Več through the confirmation dialog. Afterwards
 * it checks that each of these has been torn down in the app and that the backend rejects the old
 * refresh token.
 */
package uk.belrira.app.core

import uk.belrira.app.testing.container
import uk.belrira.app.testing.app
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.core.alerts.LiveCardManager
import uk.belrira.app.testing.waitForState
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText

/** Job 10: staff log out from Več, which also ends the session's realtime, refresh work and status card. */
@RunWith(AndroidJUnit4::class)
class StaffLogoutTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val caretaker = Accounts.caretaker
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private fun refreshScheduled() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("live-card-refresh").get().any { !it.state.isFinished }

    @Test
    fun staffLogOutFromVecAfterConfirming() {
        // Waiting for all three first ensures logout has something to end, so the later assertions
        // cannot pass merely because nothing was started.
        compose.waitForState { container.realtime.isConnected && refreshScheduled() && LiveCardManager.loadState(app) != null }
        val refreshToken = container.tokens.refreshToken
        compose.waitForText("Več").performClick()
        compose.waitForText("Odjava").performScrollTo().performClick()
        // The confirm button shares its text with the Več entry, so the matcher is limited to
        // clickable nodes inside a dialog.
        val confirm = hasText("Odjava") and hasClickAction() and hasAnyAncestor(isDialog())
        compose.waitUntil(15_000) { compose.onAllNodes(confirm).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(confirm).onFirst().performClick()
        compose.waitForText("Naroči tisk fotografij")
        assertNull(container.tokens.accessToken)
        assertFalse(container.realtime.isConnected)
        assertFalse(refreshScheduled())
        assertNull(LiveCardManager.loadState(app))
        // rotateRefreshToken returns null for a token the store no longer accepts, showing logout
        // revoked it on the server side.
        assertTrue(synchronized(TestBackend.store) { TestBackend.store.rotateRefreshToken(refreshToken!!) == null })
    }
}

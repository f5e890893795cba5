/*
 * Drives the coin acceptor card of Opatija as an admin and checks each command's effect in the
 * test backend's store, not only on screen. The rules run outer to inner by their order, so the
 * backend and the account are ready before the activity starts. The fill is started and stopped,
 * then emptying is cancelled once before it is confirmed.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.bool
import uk.belrira.stubs.int
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/** The "Žetonarna" card sends the box's coin acceptor commands; emptying asks first. */
@RunWith(AndroidJUnit4::class)
class LocationCoinAcceptorTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    /**
     * Looks the acceptor up again on every call, so each assertion reads the store as the last
     * command left it.
     */
    private fun acceptor() = TestBackend.store.coinAcceptors.all().first { TestBackend.store.locationName(it.str("locationId")) == "Opatija" }

    @Test
    fun fillsAndEmptiesTheTubes() {
        page.open("Opatija")
        page.section("coin")
        page.notice("Polnjenje žetonarne se je začelo.") { page.tap("Začni polnjenje") }
        page.text("Polnjenje teče")
        assertEquals(true, acceptor().bool("filling"))
        page.notice("Polnjenje žetonarne je končano.") { page.tap("Končaj polnjenje") }
        assertEquals(false, acceptor().bool("filling"))

        page.tap("Izprazni cevi")
        // Cancelling first shows that the confirmation can be dismissed; the second tap has to
        // open it again.
        page.tap("Prekliči")
        page.tap("Izprazni cevi")
        page.notice("Praznjenje cevi je poslano avtomatu.") { page.tap("Izprazni") }
        // All four tubes must report a count of zero after emptying.
        assertEquals(listOf(0, 0, 0, 0), acceptor().objs("tubes").map { it.int("tubeCount") })
    }
}

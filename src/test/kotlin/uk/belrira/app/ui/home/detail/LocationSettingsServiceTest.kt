/*
 * Calls LocationSettingsService directly, without a screen, to check what load fetches in each
 * mode and which notice each action leaves. service() fetches the location list and builds a fresh
 * service for the named location, so each test starts from an unloaded service. The tests call
 * load before any action and read notice, wifiNetworks, pendingKeys and shellyDevices from the
 * service itself.
 */
package uk.belrira.app.core.api.services

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationWifiNetworkDTO
import uk.belrira.app.core.contract.locationPatch
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.ui.home.RestoresBackend
import uk.belrira.stubs.str

/** LocationSettingsService against the stand-in: what it loads for whom, and the notice each outcome leaves. */
@RunWith(AndroidJUnit4::class)
class LocationSettingsServiceTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()

    /**
     * A getter, so each use takes the api from the running application's container.
     */
    private val api get() = ApplicationProvider.getApplicationContext<BelriraApplication>().container.api

    /**
     * runBlocking makes the lookup finish before the constructor runs; first throws if no location
     * has that name.
     */
    private fun service(name: String) = LocationSettingsService(api, runBlocking {
        api.get<List<LocationDTO>>("locations").first { it.name == name }
    })

    /** The editors' lists (people, Wi-Fi) load only in edit mode; the site binding decides coin acceptor and boxes. */
    @Test
    fun loadsWhatTheModeNeeds() = runBlocking {
        val viewer = service("Beograd Ušće").apply { load(editable = false) }
        assertNull(viewer.wifiNetworks)
        assertEquals(emptyList<Any>(), viewer.directory)
        assertFalse(viewer.hasCoinAcceptor)
        // The computer and its box load in view mode too.
        assertEquals("BOOTH-BEOGRAD-UŠĆE", viewer.computer?.machineName)
        assertEquals(true, viewer.computerBox?.kioskKeepAlive)

        val editor = service("Opatija").apply { load(editable = true) }
        assertEquals(listOf("Belrira-1"), editor.wifiNetworks?.map { it.ssid })
        assertEquals(listOf(10, 20, 50, 100), editor.coinAcceptor?.tubes?.map { it.valueCents })
        // Picks the flow that has two revisions and expects them newest first.
        assertEquals(listOf(2, 1), editor.flowRevisions.values.first { it.size == 2 }.map { it.revision })
    }

    /** A refused request leaves the server's reason as an error notice and clears the pending key. */
    @Test
    fun reportsRefusedRequests() = runBlocking {
        val beograd = service("Beograd Ušće").apply { load(editable = true) }
        beograd.coinCommand("fill-start")
        // The expected text is built through Notice, so it takes the same form as the service's
        // notice.
        assertEquals(Notice("Box nima zbiralnika kovancev.", isError = true).text, beograd.notice?.text)
        assertEquals(true, beograd.notice?.isError)
        beograd.setShellyRelay(beograd.shellyDevices.first { it.relayOn == false }, true)
        assertEquals("Naprava ni povezana.", beograd.notice?.text)
        // Cleared so the next call can be shown to leave no notice at all.
        beograd.notice = null
        // A relay already in that state sends nothing.
        beograd.setShellyRelay(beograd.shellyDevices.first { it.relayOn == true }, true)
        assertNull(beograd.notice)

        // A seven-character password fails the 8 to 63 check, and replaceWifi returns false.
        assertFalse(beograd.replaceWifi(listOf(LocationWifiNetworkDTO("Kratko", "1234567"))))
        assertEquals("Geslo WPA mora imeti 8 do 63 znakov.", beograd.notice?.text)
        // A name made of a single space is refused as empty.
        assertFalse(beograd.patch(locationPatch("name" to JsonPrimitive(" ")), "name", "Shranjeno."))
        assertEquals("Ime lokacije ne sme biti prazno.", beograd.notice?.text)
        assertEquals(true, beograd.notice?.isError)
        // Refused requests leave no key pending.
        assertEquals(emptySet<String>(), beograd.pendingKeys)
    }

    /** Without a box the lock does nothing; the Wi-Fi notice counts what was saved. */
    @Test
    fun tellsWhatWasDone() = runBlocking {
        val koper = service("Koper").apply { load(editable = true) }
        koper.setLock(true)
        assertNull(koper.notice)

        koper.replaceWifi(listOf(LocationWifiNetworkDTO("A", "geslo1234"), LocationWifiNetworkDTO("B")))
        // Two networks are saved, one without a password, and the count 2 appears in the notice.
        assertEquals("Shranjeno 2 Wi-Fi omrežij. Avtomat jih prevzame sam.", koper.notice?.text)
        // An empty list deletes the networks: the service's list becomes empty and the store holds
        // none for Koper.
        koper.replaceWifi(emptyList())
        assertEquals("Wi-Fi omrežja lokacije izbrisana.", koper.notice?.text)
        assertEquals(emptyList<LocationWifiNetworkDTO>(), koper.wifiNetworks)
        assertEquals(null, TestBackend.store.wifi[TestBackend.store.locations.all().first { it.str("name") == "Koper" }.str("id")]?.firstOrNull())
    }
}

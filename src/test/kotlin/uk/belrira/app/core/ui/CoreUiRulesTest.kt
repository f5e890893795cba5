/*
 * Checks small UI rules with fixed inputs: the connection state derived from the realtime service
 * and a DataCache, presigned photo link expiry, thumbnail choice, module visibility per role, and
 * money and count formatting. Only the first test uses the container.
 */
package uk.belrira.app.core.ui

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.testing.app
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.testing.container
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO
import uk.belrira.app.core.contract.LiveCardMoney
import uk.belrira.app.ui.navigation.AppModule

@RunWith(AndroidJUnit4::class)
class CoreUiRulesTest {
    @Test
    fun theConnectionStateIsOfflineRefreshingLiveOrStale() = runBlocking {
        val cache = DataCache(app)
        val realtime = container.realtime
        val now = System.currentTimeMillis()
        // A disconnected service gives OFFLINE whatever the cache holds.
        assertEquals(ConnectionState.Kind.OFFLINE, ConnectionState(realtime, cache, now).kind)
        realtime.isConnected = true
        assertEquals(ConnectionState.Kind.STALE, ConnectionState(realtime, cache, now).kind) // nothing loaded yet
        val gate = CompletableDeferred<Int>()
        val load = async { cache.load<Int>("k", {}) { gate.await() } }
        yield()
        // While a load is in progress the state is REFRESHING, even though nothing has been loaded
        // yet.
        assertEquals(ConnectionState.Kind.REFRESHING, ConnectionState(realtime, cache, now).kind)
        gate.complete(1)
        load.await()
        val loaded = System.currentTimeMillis()
        // Data counts as fresh for under a minute after the last update: at 59,000 ms it is still
        // fresh, and at 60,000 ms it is STALE.
        assertEquals("Povezano, podatki so sveži", ConnectionState(realtime, cache, loaded + 59_000).title)
        assertEquals(ConnectionState.Kind.STALE, ConnectionState(realtime, cache, loaded + 60_000).kind)
        cache.requestRefresh()
        Thread.sleep(2) // a failure in the same millisecond as the update doesn't count as later
        runCatching { cache.load<Int>("k", {}) { error("brez povezave") } }
        // A failure recorded after the last update makes the state STALE even within the minute.
        assertEquals(ConnectionState.Kind.STALE, ConnectionState(realtime, cache, System.currentTimeMillis()).kind)
        // Resets the flag on the container's realtime service, which this test changed.
        realtime.isConnected = false
    }

    @Test
    fun presignedLinksExpireAMinuteEarlyAndThumbnailsFallBackToTheFullPhoto() {
        val link = "https://s3.test/p.jpg?X-Amz-Date=20260101T100000Z&X-Amz-Expires=900&X-Amz-Signature=x"
        val start = java.time.Instant.parse("2026-01-01T10:00:00Z").toEpochMilli()
        // X-Amz-Expires=900 gives 900,000 ms from X-Amz-Date. A minute early is 840,000 ms, so the
        // link is still valid at 839,999 ms.
        assertFalse(BoothPhotoLinks.isExpired(link, start + 839_999))
        assertTrue(BoothPhotoLinks.isExpired(link, start + 840_000))
        // A link without X-Amz-Date is never treated as expired.
        assertFalse(BoothPhotoLinks.isExpired("https://s3.test/p.jpg?X-Amz-Expires=900", start + 10_000_000))

        val plain = LocationRecentBoothPhotoDTO(key = "k1", fileName = "p.jpg", url = "https://full")
        // Without thumbUrl, the thumbnail falls back to the full url and the plain key. With
        // thumbUrl, it uses that address and the key gets an "@thumb" suffix.
        assertEquals("https://full" to "k1", BoothPhotoLinks.url(plain, BoothPhotoVariant.THUMBNAIL) to BoothPhotoLinks.cacheKey(plain, BoothPhotoVariant.THUMBNAIL))
        val thumbed = plain.copy(thumbUrl = "https://thumb")
        assertEquals("https://thumb" to "k1@thumb", BoothPhotoLinks.url(thumbed, BoothPhotoVariant.THUMBNAIL) to BoothPhotoLinks.cacheKey(thumbed, BoothPhotoVariant.THUMBNAIL))
    }

    @Test
    fun modulesAreShownOnlyToTheirRoles() {
        fun more(role: String?) = AppModule.moreModules.filter { it.isVisible(role) }.map { it.route }
        // admin sees all six routes in this order. location_manager loses predlogi and uporabniki,
        // while caretaker and a null role keep only the two print routes.
        assertEquals(listOf("koledar", "kamere", "narocila-tiska", "naroci-tisk", "predlogi", "uporabniki"), more("admin"))
        assertEquals(listOf("koledar", "kamere", "narocila-tiska", "naroci-tisk"), more("location_manager"))
        assertEquals(listOf("narocila-tiska", "naroci-tisk"), more("caretaker"))
        assertEquals(listOf("narocila-tiska", "naroci-tisk"), more(null))
        assertEquals(AppModule.KOLEDAR_POSTAVITEV, AppModule.fromRoute("koledar"))
        // Route lookup is case-sensitive.
        assertEquals(null, AppModule.fromRoute("Koledar"))
    }

    @Test
    fun moneyIsRoundedToWholeUnitsAndCountsTakeTheSlovenianForm() {
        fun money(cents: Int, currency: String?) = LiveCardMoney.format(cents, currency).replace('\u00a0', ' ')
        // Cents are rounded half up to whole units: 1250 gives 13 € and 1249 gives 12 €. A null or
        // "BAM" currency still shows €, and a lowercase code is printed upper-case.
        assertEquals("13 €", money(1250, "EUR"))
        assertEquals("12 €", money(1249, null))
        assertEquals("12 €", money(1249, "BAM"))
        assertTrue(money(30_000, "rsd").contains("300") && money(30_000, "rsd").contains("RSD"))
        val forms = listOf(1, 2, 3, 5, 11, 101, 102).map { LiveCardMoney.slovenianForm(it, "avtomat", "avtomata", "avtomati", "avtomatov") }
        // Counts take four forms. 1 and 101 take the first, 2 and 102 the second, 3 the third, and
        // 5 and 11 the fourth.
        assertEquals(listOf("avtomat", "avtomata", "avtomati", "avtomatov", "avtomatov", "avtomat", "avtomata"), forms)
    }
}

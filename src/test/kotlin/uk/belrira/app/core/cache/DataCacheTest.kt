/*
 * Checks how DataCache loads data. The cached copy goes to the show callback first, and the fetch
 * runs only when the snapshot is due or a refresh was requested. Concurrent loads of one key share
 * a single fetch, and snapshots are kept in files per configured account. Loads are suspend calls
 * under runBlocking, while disk writes and clearAll finish on other threads, so those checks poll
 * with waitFor.
 */
package uk.belrira.app.core.cache

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.testing.app
import uk.belrira.app.testing.waitFor

@RunWith(AndroidJUnit4::class)
class DataCacheTest {
    private val cache = DataCache(app)

    private fun files(scope: String) = File(app.filesDir, "BelriraCache/$scope").list().orEmpty().toList()

    @Test
    fun loadShowsTheCachedCopyFirstAndFetchesOnlyWhenDueOrAsked() = runBlocking {
        cache.configure("u1")
        val shown = mutableListOf<List<String>>()
        var fetches = 0
        // Counts the fetches and records every value handed to the show callback, so the test sees
        // both cached and fetched copies.
        suspend fun load(value: List<String>) = cache.load("locations", { shown += it }) { fetches++; value }

        load(listOf("Opatija"))
        load(listOf("Opatija", "BTC")) // a snapshot younger than the dedupe window is enough
        // The first load has nothing cached, so it fetches and shows "Opatija". The second load
        // shows that cached copy and skips its fetch, so its new list is never seen.
        assertEquals(listOf(listOf("Opatija"), listOf("Opatija")), shown)
        cache.requestRefresh()
        // requestRefresh makes this load fetch even though the snapshot is young, which brings
        // fetches to 2.
        load(listOf("Opatija", "BTC"))
        assertEquals(listOf("Opatija", "BTC"), shown.last())
        assertEquals(2, fetches)

        // A failed fetch throws and leaves the cached copy shown.
        shown.clear()
        cache.requestRefresh()
        val error = runCatching { cache.load<List<String>>("locations", { shown += it }) { error("brez povezave") } }.exceptionOrNull()
        assertEquals("brez povezave", error?.message)
        assertEquals(listOf(listOf("Opatija", "BTC")), shown)
        assertTrue(cache.lastFailureAt >= cache.lastUpdatedAt)
        // The busy count drops back to 0 after a failing fetch, so an error doesn't leave a load
        // counted as active.
        assertEquals(0, cache.activeLoads)
    }

    @Test
    fun aSecondLoadOfABusyKeyDoesNotFetchAgain() = runBlocking {
        val gate = CompletableDeferred<Int>()
        var fetches = 0
        val first = async { cache.load<Int>("sales", {}) { fetches++; gate.await() } }
        // The first load is suspended in gate.await(); yield lets it start, so activeLoads is 1
        // before the second load of the same key.
        yield()
        assertEquals(1, cache.activeLoads)
        // This load doesn't run its block, so fetches stays 1 and the cached value is the first
        // load's 1, not 2.
        cache.load<Int>("sales", {}) { fetches++; 2 }
        gate.complete(1)
        first.await()
        assertEquals(1, fetches)
        assertEquals(1 to true, cache.cached<Int>("sales")!!.first to (cache.activeLoads == 0))
    }

    @Test
    fun eachAccountKeepsItsOwnFilesAndClearAllWipesThem() {
        cache.configure("ana")
        cache.store(listOf("Ljubljana BTC"), "locations")
        waitFor { files("ana").any { it.endsWith(".json") } } // written to a .tmp file, then renamed
        cache.configure("bor")
        assertNull(cache.cached<List<String>>("locations"))
        cache.configure("ana")
        assertEquals(listOf("Ljubljana BTC"), cache.cached<List<String>>("locations")?.first) // read back from disk

        cache.clearAll() // the files go on a background thread
        waitFor { files("ana").isEmpty() }
        assertNull(cache.cached<List<String>>("locations"))
    }
}

/*
 * Keeps snapshots of fetched data as JSON in two layers, a memory map and per-account files, and
 * wraps fetches in a freshness policy. store wraps each value in a Stored envelope with its write
 * time and encodes it once; the memory entry and the file share that string. cached reads memory
 * first and lifts disk hits into memory, and load chains cached, publish, fetch, store and publish
 * again. The Compose state fields let UI observe write times, outstanding loads and failures.
 * configure must run on each sign-in change before loads, because file paths and memory follow the
 * current scope.
 */
package uk.belrira.app.core.cache

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

// Offline-first JSON cache. Two layers:
//   * memory — raw JSON strings per key, populated by reads from disk and by
//     writes. Reads decode with the caller's serializer.
//   * disk  — one file per key under the user's scope, written on a background
//     coroutine so the calling thread never blocks on file I/O.
//
// The scope is the signed-in account, so different accounts on one device
// never read each other's cached data. clearAll wipes both layers.
//
// `load` is the whole freshness policy in one call: publish the cached copy
// instantly, skip the fetch entirely if a load for the same key is already in
// flight or the data was fetched moments ago, then publish the fresh result.
// A failed fetch throws so the caller can render an inline error — cached
// data stays put.
class DataCache(context: Context) {

    /**
     * Extra fields in stored JSON are skipped. Null properties are left out when encoding. Values
     * that don't fit a field fall back to its default, so a changed data class still decodes
     * rather than dropping the entry.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    private val root = File(context.filesDir, "BelriraCache")
    /**
     * SupervisorJob keeps one failed disk task from cancelling later writes or deletes.
     */
    private val io = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    private class MemoryEntry(val data: String, val updatedAt: Long)

    private val memory = HashMap<String, MemoryEntry>()
    private val inFlight = HashSet<String>()

    /**
     * Names the subdirectory under root that holds this account's files.
     */
    private var scope = "anon"

    // Observable epoch millis of the most recent store.
    var lastUpdatedAt by mutableLongStateOf(0L)
        private set

    // Number of loads currently outstanding.
    var activeLoads by mutableIntStateOf(0)
        private set

    // Epoch millis of the most recent failed fetch.
    var lastFailureAt by mutableLongStateOf(0L)
        private set

    // Bumped by requestRefresh. forceUntil makes loads inside `load` bypass the
    // dedupe window for a few seconds after a refresh request.
    var refreshToken by mutableIntStateOf(0)
        private set
    private var forceUntil = 0L

    // Re-scope on auth transitions. Switching scope drops the memory layer and
    // in-flight set and re-zeroes the stamps; the next load reads the new
    // account's disk files.
    fun configure(userId: String?) {
        // Both null and "" map to "anon", so signed-out states share one directory.
        val next = userId?.takeIf { it.isNotEmpty() } ?: "anon"
        // Re-configuring with the same account keeps memory intact.
        if (next == scope) return
        scope = next
        memory.clear()
        inFlight.clear()
        lastUpdatedAt = 0L
        lastFailureAt = 0L
    }

    // Wipe memory + disk.
    fun clearAll() {
        memory.clear()
        inFlight.clear()
        lastUpdatedAt = 0L
        lastFailureAt = 0L
        // Memory is cleared at once, but the files of every scope are deleted later on the IO
        // scope.
        io.launch { root.deleteRecursively() }
    }

    fun requestRefresh() {
        // Gives load a 3-second window in which it fetches even when the snapshot is younger than
        // dedupeMillis.
        forceUntil = System.currentTimeMillis() + 3000
        refreshToken++
    }

    // Read a cached value for `key`, checking memory first then disk.
    fun <T> cached(key: String, serializer: KSerializer<T>): Pair<T, Long>? {
        // Builds the envelope serializer from the caller's element serializer, shaped as
        // {"updatedAt": ..., "value": ...}.
        val stored = Stored.serializer(serializer)
        // A memory entry that fails to decode with this serializer falls through to the disk read
        // instead of returning null.
        memory[key]?.let { entry ->
            runCatching { json.decodeFromString(stored, entry.data) }.getOrNull()?.let {
                return it.value to it.updatedAt
            }
        }
        val file = fileFor(key)
        if (!file.exists()) return null
        // Read or decode failures count as a miss, never an exception.
        val raw = runCatching { file.readText() }.getOrNull() ?: return null
        val decoded = runCatching { json.decodeFromString(stored, raw) }.getOrNull() ?: return null
        // Keeps the raw string, so later reads skip file I/O and decode from memory.
        memory[key] = MemoryEntry(raw, decoded.updatedAt) // promote to memory
        return decoded.value to decoded.updatedAt
    }

    inline fun <reified T> cached(key: String): Pair<T, Long>? = cached(key, serializer())

    // Store a value for `key` under the current scope. Serializes on the
    // calling thread and writes the file on a background coroutine via a
    // temporary file that is then renamed into place.
    fun <T> store(value: T, key: String, serializer: KSerializer<T>) {
        val now = System.currentTimeMillis()
        val data = runCatching {
            json.encodeToString(Stored.serializer(serializer), Stored(now, value))
        }.getOrNull() ?: return
        // Memory is set before the disk write is launched, so a cached call right after store sees
        // the new value.
        memory[key] = MemoryEntry(data, now)
        lastUpdatedAt = now
        val file = fileFor(key)
        io.launch {
            runCatching {
                file.parentFile?.mkdirs()
                // The file at the final path is replaced only after the temp file is fully
                // written. Any failure here is swallowed by runCatching.
                val tmp = File(file.path + ".tmp")
                tmp.writeText(data)
                tmp.renameTo(file)
            }
        }
    }

    inline fun <reified T> store(value: T, key: String) = store(value, key, serializer())

    // Publish the cached copy instantly, then refresh. Dedupes concurrent loads
    // of the same key and skips the fetch if a snapshot younger than
    // dedupeMillis is already on hand and no refresh was requested. Throws on a
    // failed fetch so the calling screen can render an inline error — cached
    // data stays on screen.
    suspend fun <T> load(
        key: String,
        serializer: KSerializer<T>,
        publish: (T) -> Unit,
        fetch: suspend () -> T,
    ) {
        val hit = cached(key, serializer)
        hit?.let { publish(it.first) }

        // A second load of a busy key still publishes the cached copy but returns without fetching
        // or throwing.
        if (inFlight.contains(key)) return
        val now = System.currentTimeMillis()
        // Example: a snapshot stamped at 10_000 read at 14_000 is 4_000 old and is skipped. At
        // 15_000 it is 5_000 old and is fetched. A miss always fetches.
        if (now <= forceUntil || hit == null || now - hit.second >= dedupeMillis) {
            inFlight.add(key)
            activeLoads++
            try {
                val value = fetch()
                // Storing before publishing stamps lastUpdatedAt and fills memory before observers
                // react.
                store(value, key, serializer)
                publish(value)
            } catch (e: Exception) {
                lastFailureAt = System.currentTimeMillis()
                throw e
            } finally {
                // Runs on success and failure alike, so a failed key can be retried and
                // activeLoads returns to its prior count.
                inFlight.remove(key)
                activeLoads--
            }
        }
    }

    suspend inline fun <reified T> load(
        key: String,
        noinline publish: (T) -> Unit,
        noinline fetch: suspend () -> T,
    ) = load(key, serializer(), publish, fetch)

    // A filesystem-safe prefix of the key plus the hex of its hashCode so
    // prefix collisions stay distinct.
    private fun fileFor(key: String): File {
        // Example: "feed/home?p=2" becomes "feed_home_p_2". Long keys are cut to 100 characters,
        // and the hash tag keeps keys with equal prefixes apart.
        val safe = key
            .map { if (it.isLetterOrDigit() || it == '-' || it == '_') it else '_' }
            .joinToString("").take(100)
        val tag = Integer.toHexString(key.hashCode())
        // Each scope gets its own directory, so files of different accounts never mix.
        return File(File(root, scope), "$safe-$tag.json")
    }

    @Serializable
    private class Stored<T>(
        val updatedAt: Long,
        val value: T,
    )

    companion object {
        // Age below which cached data counts as fresh.
        const val freshMillis = 60_000L

        // Cached data younger than this is not refetched unless a refresh was requested.
        const val dedupeMillis = 5_000L
    }
}

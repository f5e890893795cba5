/*
 * Plays one downloaded voice clip at a time and exposes its state to Compose. toggle either pauses
 * or resumes the clip already loaded for the same path, or downloads the bytes, writes them to a
 * temp file, releases the previous player and starts a new one. startTicker then polls the
 * position every 200 ms into progress and currentTimeMs. release stops the player and deletes the
 * temp file.
 */
package uk.belrira.app.ui.chat

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.belrira.app.core.api.ApiClient

/** Predvajalnik glasovnih odlomkov v oblačku. */
class AudioPlayback(internal val context: Context, private val api: ApiClient) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, and every state write
     * happens on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var player: MediaPlayer? = null
    private var file: File? = null
    /**
     * Path of the clip held by player, which toggle compares to choose between pause/resume and a
     * fresh load.
     */
    private var loadedPath: String? = null
    private var ticker: Job? = null
    private var loadJob: Job? = null

    var isPlaying by mutableStateOf(false); private set
    var isLoading by mutableStateOf(false); private set
    var progress by mutableFloatStateOf(0f); private set
    var currentTimeMs by mutableLongStateOf(0L); private set
    var durationMs by mutableLongStateOf(0L); private set

    fun toggle(path: String) {
        val p = player
        if (p != null && loadedPath == path) {
            if (!p.isPlaying) { p.start(); isPlaying = true; startTicker() }
            else { p.pause(); isPlaying = false; ticker?.cancel() }
            return
        }
        // Taps during a download are ignored, so only one load runs at once.
        if (isLoading) return
        isLoading = true
        loadJob = scope.launch {
            try {
                val bytes = api.bytes(chatApiPath(path))
                val f = withContext(Dispatchers.IO) {
                    // The name comes from the path's hash, so reloading the same path overwrites
                    // the same file.
                    File(ChatAttachmentPrep.tempDir(context), "predvajaj-${path.hashCode()}.m4a")
                        .also { it.writeBytes(bytes) }
                }
                loadJob = null
                release()
                val mp = MediaPlayer().apply {
                    try {
                        setDataSource(f.absolutePath)
                        prepare()
                    } catch (e: Exception) { this.release(); f.delete(); throw e }
                    // Completion resets the shown position but keeps the player loaded, so the
                    // next toggle restarts it with start().
                    setOnCompletionListener { this@AudioPlayback.isPlaying = false; progress = 0f; currentTimeMs = 0; ticker?.cancel() }
                }
                player = mp; file = f; loadedPath = path
                // MediaPlayer reports -1 when the duration is unknown, which is clamped to 0 here.
                durationMs = mp.duration.toLong().coerceAtLeast(0)
                mp.start(); isPlaying = true; startTicker()
            } catch (_: Exception) {
            } finally { isLoading = false }
        }
    }

    private fun startTicker() {
        ticker?.cancel()
        ticker = scope.launch {
            while (isActive) {
                // The loop ends once release clears player.
                val mp = player ?: break
                val dur = mp.duration
                val pos = try { mp.currentPosition } catch (_: Throwable) { 0 }
                currentTimeMs = pos.toLong()
                // For example, pos 1500 and dur 6000 give 0.25, and a dur of 0 or less gives 0.
                progress = if (dur > 0) (pos.toFloat() / dur.toFloat()).coerceIn(0f, 1f) else 0f
                delay(200)
            }
        }
    }

    fun release() {
        loadJob?.cancel(); loadJob = null
        ticker?.cancel(); ticker = null
        player?.let { runCatching { it.stop() }; runCatching { it.release() } }
        player = null; loadedPath = null
        file?.delete(); file = null
        isPlaying = false; progress = 0f; currentTimeMs = 0L
    }
}

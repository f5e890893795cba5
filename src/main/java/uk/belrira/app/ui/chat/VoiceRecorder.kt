/*
 * Records microphone audio to a temporary AAC file in an MPEG-4 container and turns it into a
 * pending chat attachment. start checks the permission, prepares the recorder and flips
 * Compose-observable state. tick, driven by the caller's timer, refreshes the elapsed time. stop
 * releases the recorder, reads the file into memory and deletes it. Failures surface through
 * errorMessage rather than as thrown exceptions.
 */
package uk.belrira.app.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import java.io.File
import java.util.Locale
import uk.belrira.app.core.chat.ChatPendingAttachment

/**
 * Audio-message recorder backed by [MediaRecorder]. Not @Stable: [MediaRecorder]
 * is a platform object held in mutable fields.
 */
class VoiceRecorder(private val context: Context) {
    /**
     * Backed by Compose state so the UI recomposes when recording starts or stops.
     */
    private val recordingState = mutableStateOf(false)
    val isRecording: Boolean get() = recordingState.value

    private val elapsedMsState = mutableLongStateOf(0L)

    /** Elapsed recording time in milliseconds (updated by [tick]). */
    val elapsedMs: Long get() = elapsedMsState.longValue

    private val errorMessageState = mutableStateOf<String?>(null)

    /** Set when the microphone could not be opened; shown to the user. */
    var errorMessage: String?
        get() = errorMessageState.value
        set(value) {
            errorMessageState.value = value
        }

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L

    /** True when the app is allowed to record speech. */
    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    fun start() {
        // A second start while recording is ignored, keeping the existing recorder and file.
        if (isRecording) return
        if (!hasPermission()) {
            errorMessage = "Dovoljenje za mikrofon je zavrnjeno; vklopi ga v Nastavitvah."
            return
        }
        // nanoTime in the name keeps consecutive recordings from reusing a file.
        val target = File(ChatAttachmentPrep.tempDir(context), "glas-${System.nanoTime()}.m4a")
        val mediaRecorder = MediaRecorder()
        try {
            with(mediaRecorder) {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioChannels(1)
                setAudioSamplingRate(44_100)
                setAudioEncodingBitRate(64_000)
                setOutputFile(target.absolutePath)
                prepare()
                start()
            }
        } catch (error: Exception) {
            // Release the recorder, drop the file and report the failure.
            runCatching { mediaRecorder.release() }
            target.delete()
            errorMessage = "Snemanja ni mogoče začeti: ${error.message ?: error.javaClass.simpleName}"
            return
        }
        // State is committed only after the recorder started, so a failed attempt leaves
        // isRecording false and holds no recorder.
        recorder = mediaRecorder
        file = target
        startedAt = System.currentTimeMillis()
        elapsedMsState.longValue = 0L
        recordingState.value = true
    }

    /** Refreshes [elapsedMs] while recording; call on every timer tick. */
    fun tick() {
        if (isRecording) {
            elapsedMsState.longValue = System.currentTimeMillis() - startedAt
        }
    }

    /** Stops recording and returns the voice note, or null if [cancel]led or too short. */
    fun stop(cancel: Boolean = false): ChatPendingAttachment? {
        val mediaRecorder = recorder
        val target = file
        // Fields are cleared before anything can throw, so a repeated stop finds nothing to
        // release and returns null.
        recorder = null
        file = null
        if (mediaRecorder != null) {
            // stop() throws if nothing was captured yet (very short press).
            runCatching { mediaRecorder.stop() }
            runCatching { mediaRecorder.release() }
        }
        recordingState.value = false
        // Without a prior start, startedAt is 0 and the duration counts as 0.
        val durationMs = if (startedAt > 0L) System.currentTimeMillis() - startedAt else 0L
        startedAt = 0L
        // Recordings under 500 ms are discarded; for example, a 300 ms tap deletes the file and
        // returns null.
        if (cancel || target == null || durationMs < 500) {
            target?.delete()
            return null
        }
        // A read failure or an empty file also yields null, and the temp file is deleted either
        // way.
        val bytes = runCatching { target.readBytes() }.getOrNull()
        target.delete()
        if (bytes == null || bytes.isEmpty()) return null
        return ChatPendingAttachment(
            fileName = "GLAS_${ChatAttachmentPrep.stamp()}.m4a",
            mimeType = "audio/mp4",
            bytes = bytes,
            durationMs = durationMs.toInt(),
        )
    }

    companion object {
        /**
         * Formats whole seconds as minutes plus zero-padded seconds: 125 gives "2:05", and
         * negative values are clamped to "0:00".
         */
        fun timeText(seconds: Long): String {
            val value = seconds.coerceAtLeast(0)
            return String.format(Locale.US, "%d:%02d", value / 60, value % 60)
        }
    }
}

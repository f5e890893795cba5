/*
 * Sends attachments into a seeded two-person conversation and checks both the stored message and
 * the thread. Photos and files come from the system pickers: pick() taps the menu entry, catches
 * the intent it started and answers it with a content URI whose bytes come from a cache file. A
 * voice note is recorded through a shadow recorder that leaves bytes in its output file. The
 * player's media info is set so the note can be played. The data rule seeds the conversation
 * before the activity starts, and tests read it back through lastMessage().
 */
package uk.belrira.app.ui.chat

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaRecorder
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.app.ui.chat.ChatData.ADMIN
import uk.belrira.app.ui.chat.ChatData.BOR
import uk.belrira.app.ui.chat.ChatData.openConversation
import uk.belrira.stubs.int
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/** Photos and files from the system pickers, and voice notes, sent as multipart and shown in the thread. */
@RunWith(AndroidJUnit4::class)
class ChatAttachmentTest {
    /**
     * The title is unique to this run, so openConversation finds this test's conversation and not
     * another test's.
     */
    private val title = "Priloge ${System.nanoTime() % 1_000_000}"
    /**
     * Set by the data rule, which runs before the activity launches.
     */
    private lateinit var conversationId: String

    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val data = ChatData.before {
        conversationId = ChatData.conversation(title, listOf(ADMIN, BOR), BOR to "Pošlji račun")
    }
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    private fun openThread() {
        compose.openConversation(title)
        compose.waitForText("Pošlji račun")
    }

    /** Picks [file] in the system picker the menu entry [source] opens, as the picker app would answer. */
    private fun pick(source: String, file: File) {
        compose.waitForDescription("Priloži").performClick()
        compose.waitForText(source).performClick()
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        // The picker intent the menu entry launched, which is answered below.
        val request = activity.nextStartedActivityForResult
        val uri = ChatAttachmentPrep.fileUri(compose.activity, file)
        // The FileProvider's own stream needs a JVM module opened for tests; the picker app's answer is its bytes.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // The URI is given both as the intent data and as clipData, which covers single-item and
        // multi-item handling.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri).apply { clipData = ClipData.newRawUri(null, uri) })
    }

    /**
     * Written into the app's cache dir so ChatAttachmentPrep.fileUri can build a URI for it.
     */
    private fun file(name: String, bytes: ByteArray) = File(compose.activity.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * The newest stored message of this test's conversation, by store order.
     */
    private fun lastMessage() = ChatData.messages(conversationId).last()

    @Test
    fun sendsAPhotoAndAFileTogether() {
        openThread()
        // A 40x30 bitmap painted red, then compressed as JPEG at quality 90, gives real image
        // bytes.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        pick("Galerija", file("foto.jpg", jpeg.toByteArray()))
        compose.waitForDescription("Odstrani foto.jpg")
        pick("Datoteka", file("racun.pdf", "%PDF-1.4 racun".toByteArray()))
        compose.waitForDescription("Odstrani racun.pdf")
        compose.waitForDescription("Pošlji").performClick()

        // Waits until both attachments have reached the backend in a single message.
        compose.waitUntil(15_000) { lastMessage().objs("attachments").size == 2 }
        // Destructuring assumes the attachments are stored in the order they were picked: photo
        // first, then PDF.
        val (photo, pdf) = lastMessage().objs("attachments")
        assert(photo.str("kind") == "image" && photo.str("fileName") == "foto.jpg") { photo.toString() }
        assert(pdf.str("kind") == "file" && pdf.str("mimeType") == "application/pdf") { pdf.toString() }
        compose.waitForText("racun.pdf")
        compose.waitForDescription("foto.jpg")
    }

    @Test
    @Config(shadows = [RecordingMediaRecorder::class])
    fun recordsSendsAndPlaysAVoiceNote() {
        // Granting the permission up front lets recording start without a permission prompt.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Each media item reports a 4000 ms duration, so the player has something to play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4_000, 0) }
        openThread()
        compose.waitForDescription("Posnemi glasovno sporočilo").performClick()
        compose.waitForText("Snemanje", substring = true)
        val started = System.currentTimeMillis()
        // At least 700 ms of wall-clock time passes while recording, so the durationMs check of
        // 500 or more below can hold.
        compose.waitUntil { System.currentTimeMillis() - started > 700 }
        compose.waitForDescription("Pošlji glasovno sporočilo").performClick()

        compose.waitUntil(15_000) { lastMessage().objs("attachments").any { it.str("kind") == "audio" } }
        // single means the voice note must be the message's only attachment.
        val voice = lastMessage().objs("attachments").single()
        assert(voice.str("mimeType") == "audio/mp4" && voice.int("durationMs")!! >= 500) { voice.toString() }
        compose.waitForDescription("Predvajaj").performClick()
        compose.waitForDescription("Premor")
    }
}

/** A recorder that, as the device's does, leaves sound in its output file (Robolectric's writes nothing). */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    /**
     * After the base shadow records the path, 2048 bytes of value 7 are written there, so the file
     * sent is not empty.
     */
    @Implementation
    override fun setOutputFile(path: String) {
        super.setOutputFile(path)
        File(path).writeBytes(ByteArray(2048) { 7 })
    }
}

/*
 * Builds the chat attachment entry points and the composables that show pending and audio
 * attachments. rememberChatAttachmentPicker registers one activity-result launcher per source:
 * camera photo, camera video, media picker, document picker and camera permission. It hands
 * lambdas that start those launchers to a ChatAttachmentPicker, and each result callback passes
 * the chosen files to a handler on the composition's coroutine scope, which reports through
 * onAttachment or onError. The two camera paths share a saved target-file path and the action
 * waiting on the permission prompt. PendingAttachmentsStrip and PendingThumbnail render queued
 * attachments with remove buttons, ChatAudioAttachmentView drives playback of a sent audio
 * attachment, and chatApiPath trims a URL to its API-relative part.
 */
package uk.belrira.app.ui.chat

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.chat.ChatPendingAttachment
import uk.belrira.app.core.contract.ChatAttachmentDTO

/** Akcije za izbiro priponk v klepetu. */
class ChatAttachmentPicker(
    val isCameraAvailable: Boolean,
    val takePhoto: () -> Unit,
    val recordVideo: () -> Unit,
    val pickFromGallery: () -> Unit,
    val pickFiles: () -> Unit,
)

/**
 * Must be called during composition because it registers launchers. The returned picker is
 * remembered once, so its callbacks reach the caller's latest onAttachment and onError only
 * through the updated-state holders below.
 */
@Composable
fun rememberChatAttachmentPicker(
    onAttachment: (ChatPendingAttachment) -> Unit,
    onError: (String) -> Unit,
): ChatAttachmentPicker {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets launcher callbacks that were created once call whatever callbacks
    // the caller passed in the latest recomposition, not the first ones.
    val onAttachmentState = rememberUpdatedState(onAttachment)
    val onErrorState = rememberUpdatedState(onError)
    // Holds the path of the file the camera app is asked to fill. It is saveable so it survives
    // the activity being recreated while the camera app is in front, which is why it is kept as a
    // String rather than a File.
    var pendingPath by rememberSaveable { mutableStateOf<String?>(null) }
    // Holds the action that runs after the permission dialog. A lambda cannot be saved, so this
    // uses plain remember.
    var pendingCameraAction by remember { mutableStateOf<(() -> Unit)?>(null) }

    // A result with no stored path is ignored. The path is cleared before anything else so a later
    // result cannot reuse it, and a cancelled capture deletes the placeholder file so the temp
    // directory does not collect empty files.
    val takePictureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val file = pendingPath?.let(::File) ?: return@rememberLauncherForActivityResult
        pendingPath = null
        if (!saved) {
            file.delete()
            return@rememberLauncherForActivityResult
        }
        // Processing runs in a coroutine so the result callback returns at once. The scope is tied
        // to this composition, so leaving it cancels unfinished work.
        scope.launch {
            takePictureAttachment(file, onAttachmentState, onErrorState)
        }
    }

    // Same flow as the photo launcher, for the .mp4 file handed to the video capture intent.
    val recordVideoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { saved ->
        val file = pendingPath?.let(::File) ?: return@rememberLauncherForActivityResult
        pendingPath = null
        if (!saved) {
            file.delete()
            return@rememberLauncherForActivityResult
        }
        scope.launch {
            captureVideoAttachment(file, onAttachmentState, onErrorState)
        }
    }

    // Reads the stored follow-up and clears it before running it, so one grant runs the action
    // once. On denial the follow-up is dropped and a message goes to onError.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val followUp = pendingCameraAction
        pendingCameraAction = null
        if (granted) {
            followUp?.invoke()
        } else {
            onErrorState.value("Dovoljenje za kamero je zavrnjeno; vklopi ga v Nastavitvah.")
        }
    }

    // Lets the user choose up to 10 images or videos at once. An empty list means the picker
    // closed without a choice.
    val pickMediaLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 10),
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        scope.launch {
            pickMediaAttachments(uris, context, onAttachmentState, onErrorState)
        }
    }

    val pickDocumentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        scope.launch {
            openDocumentsAttachments(uris, context, onAttachmentState, onErrorState)
        }
    }

    // Checked once and remembered. FEATURE_CAMERA_ANY is true for a front, back or external
    // camera.
    val hasCamera = remember {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    // Arguments are positional: the camera flag, then take photo, record video, pick media and
    // pick documents. With no remember keys the picker is built once, and its lambdas stay valid
    // because they touch only launchers and state holders whose identity does not change.
    return remember {
        ChatAttachmentPicker(
            hasCamera,
            {
                // The setter stores the deferred action in pendingCameraAction for the permission
                // callback. The path is stored before launching so the result callback can find
                // the file, named like IMG_<stamp>.jpg.
                withCameraPermission(context, cameraPermissionLauncher, { pendingCameraAction = it }) {
                    val file = File(ChatAttachmentPrep.tempDir(context), "IMG_${ChatAttachmentPrep.stamp()}.jpg")
                    pendingPath = file.absolutePath
                    takePictureLauncher.launch(ChatAttachmentPrep.fileUri(context, file))
                }
            },
            {
                withCameraPermission(context, cameraPermissionLauncher, { pendingCameraAction = it }) {
                    val file = File(ChatAttachmentPrep.tempDir(context), "VID_${ChatAttachmentPrep.stamp()}.mp4")
                    pendingPath = file.absolutePath
                    recordVideoLauncher.launch(ChatAttachmentPrep.fileUri(context, file))
                }
            },
            {
                pickMediaLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo),
                )
            },
            { pickDocumentLauncher.launch(arrayOf("*/*")) },
        )
    }
}

// Runs the action right away when the camera permission is held; otherwise stores it and asks for the permission.
private fun withCameraPermission(
    context: android.content.Context,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    setFollowUp: ((() -> Unit) -> Unit),
    action: () -> Unit,
) {
    // Only the latest deferred action is kept, so a second request made before the dialog answers
    // replaces the first.
    val state = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
    if (state == PackageManager.PERMISSION_GRANTED) {
        action()
    } else {
        setFollowUp(action)
        launcher.launch(Manifest.permission.CAMERA)
    }
}

@Composable
fun PendingAttachmentsStrip(
    attachments: List<ChatPendingAttachment>,
    onRemove: (Int) -> Unit,
) {
    // The row scrolls sideways so any number of attachments fits. Top alignment plus each item's 6
    // dp top padding leaves room for the remove button, which is shifted 6 dp up and to the right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp)
            .padding(bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The key pairs position and name, so equal file names at different positions stay
        // distinct. Removing one item re-keys every later item, so their thumbnails are produced
        // again.
        attachments.forEachIndexed { index, attachment ->
            key(index, attachment.fileName) {
                Box(modifier = Modifier.padding(top = 6.dp)) {
                    PendingThumbnail(
                        attachment = attachment,
                        modifier = Modifier
                            .size(72.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f), RoundedCornerShape(10.dp)),
                    )
                    // Reports the index, not the attachment, so the caller must remove from the
                    // list in the same order it passed in.
                    IconButton(
                        onClick = { onRemove(index) },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 6.dp, y = (-6).dp)
                            .size(28.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Cancel,
                            contentDescription = "Odstrani ${attachment.fileName}",
                            tint = androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.65f),
                            modifier = Modifier.background(androidx.compose.ui.graphics.Color.White, CircleShape),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a decoded thumbnail when one is available, and otherwise an icon with the file name.
 */
@Composable
private fun PendingThumbnail(
    attachment: ChatPendingAttachment,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    val kind = ChatAttachmentPrep.kind(attachment.mimeType)
    // Starts as null and takes the result of ChatAttachmentPrep.thumbnail when it returns,
    // restarting when the attachment changes. Until then, or if the result stays null, the
    // fallback tile is shown.
    val bitmap by produceState<Bitmap?>(initialValue = null, attachment) {
        value = ChatAttachmentPrep.thumbnail(ctx, attachment)
    }

    if (bitmap != null) {
        Box(modifier = modifier, contentAlignment = Alignment.BottomStart) {
            Image(
                bitmap = bitmap!!.asImageBitmap(),
                contentDescription = attachment.fileName,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // A play badge marks video thumbnails; kind is compared with the literal string video.
            if (kind == "video") {
                Icon(
                    imageVector = Icons.Default.PlayCircle,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.padding(4.dp).size(22.dp),
                )
            }
        }
    } else {
        Column(
            modifier = modifier
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .padding(horizontal = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // A video without a thumbnail gets a camera icon, and every other kind gets the
            // generic file icon.
            Icon(
                imageVector = if (kind == "video") Icons.Default.Videocam else Icons.Default.InsertDriveFile,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(24.dp),
            )
            Text(
                text = attachment.fileName,
                fontSize = 9.sp,
                lineHeight = 11.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Play controls for one audio attachment: a round play/pause button, a progress bar and a time
 * label.
 */
@Composable
fun ChatAudioAttachmentView(attachment: ChatAttachmentDTO, onWhite: Boolean = false) {
    val ctx = LocalContext.current
    val appContainer = LocalAppContainer.current
    val api = appContainer.api
    // One AudioPlayback exists per attachment id. When the id changes a new controller is made,
    // and the DisposableEffect keyed on the controller releases the old one, as it also does when
    // the view leaves composition.
    val controller = remember(attachment.id) { AudioPlayback(ctx, api) }
    DisposableEffect(controller) { onDispose { controller.release() } }

    // White is used when the view sits on a coloured bubble (onWhite); otherwise the messenger
    // blue.
    val accent = if (onWhite) Color.White else MessengerStyle.blue
    // Prefers the duration stored on the attachment and falls back to the controller's when it is
    // null or not positive. Integer division gives whole seconds, so 65400 ms becomes 65.
    val totalSeconds = (if ((attachment.durationMs ?: 0) > 0) attachment.durationMs!!.toLong() else controller.durationMs) / 1000

    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping anywhere in the circle passes the attachment URL to controller.toggle.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(if (onWhite) Color.White.copy(alpha = 0.25f) else MessengerStyle.blue.copy(alpha = 0.15f))
                .clickable { controller.toggle(attachment.url) },
            contentAlignment = Alignment.Center,
        ) {
            // While loading, a spinner replaces the icon, so the button shows loading, pause or
            // play.
            if (controller.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = accent,
                )
            } else {
                Icon(
                    imageVector = if (controller.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (controller.isPlaying) "Premor" else "Predvajaj",
                    tint = accent,
                )
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            // The lambda form lets the indicator read controller.progress when it draws. It is
            // remembered per controller so the same lambda is passed across recompositions.
            val progress = remember(controller) { { controller.progress } }
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier.width(120.dp),
                color = accent,
                trackColor = accent.copy(alpha = 0.3f),
            )
            // Shows elapsed and total time while playing or once progress is above zero; for
            // example, 12 s into a 65 s clip shows timeText(12) / timeText(65). Before the first
            // play only the total is shown.
            Text(
                text = if (controller.isPlaying || controller.progress > 0f) {
                    "${VoiceRecorder.timeText(controller.currentTimeMs / 1000)} / ${VoiceRecorder.timeText(totalSeconds)}"
                } else {
                    VoiceRecorder.timeText(totalSeconds)
                },
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.alpha(0.85f),
            )
        }
    }
}

// Returns the part of the URL after the API prefix, or the URL without leading slashes.
fun chatApiPath(url: String): String {
    // Only the first occurrence of the marker counts: x/api/v1/chat/files/7 gives chat/files/7,
    // while /media/a.m4a has no marker and becomes media/a.m4a.
    val marker = "/api/v1/"
    val index = url.indexOf(marker)
    return if (index >= 0) {
        url.substring(index + marker.length)
    } else {
        url.trimStart('/')
    }
}

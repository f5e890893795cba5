/*
 * Prepares a camera photo file as a pending chat attachment, or reports an error when preparation
 * yields null.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.State
import java.io.File
import uk.belrira.app.core.chat.ChatPendingAttachment

internal suspend fun takePictureAttachment(
    file: File,
    currentOnAttachment: State<(ChatPendingAttachment) -> Unit>,
    currentOnError: State<(String) -> Unit>,
) {
    val att = ChatAttachmentPrep.fromCameraPhoto(file)
    if (att != null) {
        // Reading the callback from State at delivery time invokes whatever lambda is current
        // after the suspend, not the one first captured.
        currentOnAttachment.value(att)
    } else {
        currentOnError.value("Fotografije ni bilo mogoče prebrati.")
    }
}

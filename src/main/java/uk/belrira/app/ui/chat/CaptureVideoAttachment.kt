/*
 * Prepares a captured video file as a pending chat attachment, or reports an error when
 * preparation yields null.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.State
import java.io.File
import uk.belrira.app.core.chat.ChatPendingAttachment

internal suspend fun captureVideoAttachment(
    file: File,
    currentOnAttachment: State<(ChatPendingAttachment) -> Unit>,
    currentOnError: State<(String) -> Unit>,
) {
    val att = ChatAttachmentPrep.fromMovieFile(file)
    if (att != null) {
        // Callbacks are read through State when the result arrives, so the latest lambdas run even
        // if recomposition replaced them meanwhile.
        currentOnAttachment.value(att)
    } else {
        currentOnError.value("Videa ni bilo mogoče prebrati.")
    }
}

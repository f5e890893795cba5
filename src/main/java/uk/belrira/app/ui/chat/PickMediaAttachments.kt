/*
 * Converts each picked photo or video URI into a pending chat attachment, handing successes and
 * failures to the current callbacks.
 */
package uk.belrira.app.ui.chat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import uk.belrira.app.core.chat.ChatPendingAttachment

internal suspend fun pickMediaAttachments(
    uris: List<Uri>,
    context: Context,
    currentOnAttachment: State<(ChatPendingAttachment) -> Unit>,
    currentOnError: State<(String) -> Unit>,
) {
    // Each URI is processed independently, so mixed results deliver attachments and errors
    // interleaved in list order; an empty list calls neither callback.
    for (uri in uris) {
        val att = ChatAttachmentPrep.fromVisualMedia(context, uri)
        if (att != null) {
            currentOnAttachment.value(att)
        } else {
            currentOnError.value("Priloge ni bilo mogoče prebrati.")
        }
    }
}

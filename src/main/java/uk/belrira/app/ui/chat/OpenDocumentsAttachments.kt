/*
 * Converts each opened document URI into a pending chat attachment, handing successes and failures
 * to the current callbacks.
 */
package uk.belrira.app.ui.chat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import uk.belrira.app.core.chat.ChatPendingAttachment

internal suspend fun openDocumentsAttachments(
    uris: List<Uri>,
    context: Context,
    currentOnAttachment: State<(ChatPendingAttachment) -> Unit>,
    currentOnError: State<(String) -> Unit>,
) {
    // URIs are handled one by one, and a failure does not stop the loop, so three unreadable
    // documents report three errors; an empty list does nothing.
    for (uri in uris) {
        val att = ChatAttachmentPrep.fromDocument(context, uri)
        if (att != null) {
            currentOnAttachment.value(att)
        } else {
            currentOnError.value("Datoteke ni bilo mogoče prebrati.")
        }
    }
}

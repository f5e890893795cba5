/*
 * Toggle callback over one shared id: tapping the revealed message clears the id to null, while
 * tapping any other message makes that one the only message revealed.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState

private fun revealToggle(
    row: ThreadRow.Message,
    revealedMessageId: MutableState<String?>,
): () -> Unit = {
    revealedMessageId.value =
        if (revealedMessageId.value == row.message.id) null else row.message.id
}

/*
 * Toggle callback over one shared id: tapping the revealed message clears the id to null, while
 * tapping any other message makes that one the only message revealed.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState

private class RevealToggle(
    private val row: ThreadRow.Message,
    private val revealedMessageId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        revealedMessageId.value =
            if (revealedMessageId.value == row.message.id) null else row.message.id
    }
}

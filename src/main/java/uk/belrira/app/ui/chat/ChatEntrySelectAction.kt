/*
 * Click handler for a selectable list entry, with the entry's selected flag captured when the
 * handler is built.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

/** Toggles the entry's id in the selected set. */
private fun chatEntrySelectAction(
    isSelected: Boolean,
    entry: ChatDirectoryEntryDTO,
    selected: MutableState<Set<String>>,
): () -> Unit = {
    val current = selected.value.toMutableSet()
    if (isSelected) current.remove(entry.id) else current.add(entry.id)
    // Assigning a fresh set, rather than changing the old one in place, is what lets Compose
    // see the change.
    selected.value = current
}

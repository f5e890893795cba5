/*
 * Turns a per-entry key function into the per-index key a lazy list needs.
 */
package uk.belrira.app.ui.chat

import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

private fun itemKey(
    key: (ChatDirectoryEntryDTO) -> Any,
    items: List<ChatDirectoryEntryDTO>,
): (Int) -> Any = { index: Int -> key(items[index]) }

/*
 * Turns a per-entry key function into the per-index key a lazy list needs.
 */
package uk.belrira.app.ui.chat

import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

private class ItemKey(
    private val key: (ChatDirectoryEntryDTO) -> Any,
    private val items: List<ChatDirectoryEntryDTO>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])

}

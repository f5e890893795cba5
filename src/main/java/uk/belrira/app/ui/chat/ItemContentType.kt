/*
 * Turns a per-entry content-type function into a per-index one by looking up the entry in items.
 */
package uk.belrira.app.ui.chat

import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

private class ItemContentType(
    private val contentType: (ChatDirectoryEntryDTO) -> Any?,
    private val items: List<ChatDirectoryEntryDTO>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}

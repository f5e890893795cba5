/*
 * Turns a per-entry content-type function into a per-index one by looking up the entry in items.
 */
package uk.belrira.app.ui.chat

import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

private fun itemContentType(
    contentType: (ChatDirectoryEntryDTO) -> Any?,
    items: List<ChatDirectoryEntryDTO>,
): (Int) -> Any? = { index: Int -> contentType(items[index]) }

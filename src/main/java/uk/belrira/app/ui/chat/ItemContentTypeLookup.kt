/*
 * Looks up the content type of the item at an index, which may be null.
 */
package uk.belrira.app.ui.chat

/**
 * Maps a list index to the content type of the row there (the thread list passes ThreadRow
 * items), possibly null.
 */
private fun <T> itemContentTypeLookup(
    contentType: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { index: Int -> contentType(items[index]) }

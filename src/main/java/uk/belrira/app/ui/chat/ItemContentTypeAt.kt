/*
 * Turns a list index into that item's content type, which may be null; the index must be within
 * bounds.
 */
package uk.belrira.app.ui.chat

private fun <T> itemContentTypeAt(
    contentType: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { index: Int -> contentType(items[index]) }

/*
 * Adapts a per-item content-type function to index-based lookup.
 */
package uk.belrira.app.ui.chat

/**
 * An index outside items throws.
 */
private fun <T> contentTypeAt(
    contentType: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { index: Int -> contentType(items[index]) }

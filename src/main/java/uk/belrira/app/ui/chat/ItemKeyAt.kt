/*
 * Turns a list index into that item's key, so the index must be within the list's bounds.
 */
package uk.belrira.app.ui.chat

/**
 * Adapts a per-item key function to index-based lookup. An index outside items throws.
 */
private fun <T> itemKeyAt(key: (T) -> Any, items: List<T>): (Int) -> Any =
    { index: Int -> key(items[index]) }

/*
 * Adapts a per-item key function to index-based lookup.
 */
package uk.belrira.app.ui.chat

/**
 * An index outside items throws.
 */
private fun <T> itemKeyAt(key: (T) -> Any, items: List<T>): (Int) -> Any =
    { index: Int -> key(items[index]) }

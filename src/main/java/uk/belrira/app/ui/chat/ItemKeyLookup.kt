/*
 * Looks up the key of the item at an index; an out-of-range index throws.
 */
package uk.belrira.app.ui.chat

/**
 * Maps a list index to its row's key (the thread list passes ThreadRow items); out-of-range
 * indexes throw.
 */
private fun <T> itemKeyLookup(
    key: (T) -> Any,
    items: List<T>,
): (Int) -> Any = { index: Int -> key(items[index]) }

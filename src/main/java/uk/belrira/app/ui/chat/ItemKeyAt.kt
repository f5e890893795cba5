/*
 * Turns a list index into that item's key, so the index must be within the list's bounds.
 */
package uk.belrira.app.ui.chat

private class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

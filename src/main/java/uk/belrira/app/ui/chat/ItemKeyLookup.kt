/*
 * Looks up the key of the item at an index; an out-of-range index throws.
 */
package uk.belrira.app.ui.chat

private class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

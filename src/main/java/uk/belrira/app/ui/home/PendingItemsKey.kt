/*
 * Maps a list index to the key function's result for that item.
 */
package uk.belrira.app.ui.home

internal class PendingItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}

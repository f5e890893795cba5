/*
 * Adapts a per-item key function to an index lookup by applying it to items[index].
 */
package uk.belrira.app.ui.placements

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Looks up the content type of the item at an index, which may be null.
 */
package uk.belrira.app.ui.chat

private class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

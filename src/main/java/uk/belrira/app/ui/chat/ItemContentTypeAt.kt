/*
 * Turns a list index into that item's content type, which may be null; the index must be within
 * bounds.
 */
package uk.belrira.app.ui.chat

private class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

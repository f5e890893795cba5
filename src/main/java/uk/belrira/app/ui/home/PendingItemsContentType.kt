/*
 * Maps a list index to the content type computed for that item.
 */
package uk.belrira.app.ui.home

internal class PendingItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) : Any? {
        return contentType(items.get(index))
    }
}

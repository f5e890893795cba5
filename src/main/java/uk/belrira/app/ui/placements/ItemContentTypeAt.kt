/*
 * Adapts a per-item content-type function to an index lookup by applying it to items[index].
 */
package uk.belrira.app.ui.placements

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

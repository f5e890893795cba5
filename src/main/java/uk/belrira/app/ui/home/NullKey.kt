/*
 * A key or content-type function that returns null for every item.
 */
package uk.belrira.app.ui.home

internal object NullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}

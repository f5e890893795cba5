/*
 * A single shared stateless instance, so the same function object is reused everywhere.
 */
package uk.belrira.app.ui.placements

// Default per-item lambda for lazy list items: always yields null.
private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

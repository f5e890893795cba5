/*
 * Supplies an index-to-value function for a lazy list that yields null for every index.
 */
package uk.belrira.app.ui.home

// Content type for each list item: the item is looked up, but every item shares the null content type.
class DefaultItemKeyLambda(
    private val items: List<BoxLocationRow>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an index outside items before null is returned.
        items[index]
        return null
    }
}

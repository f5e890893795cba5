/*
 * Content-type provider that returns null for every index, so no item gets a content type.
 */
package uk.belrira.app.ui.chat

private object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}

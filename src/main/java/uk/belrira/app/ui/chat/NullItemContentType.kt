/*
 * Content-type function that ignores its item and always returns null.
 */
package uk.belrira.app.ui.chat

private object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

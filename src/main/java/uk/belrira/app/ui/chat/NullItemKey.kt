/*
 * Key function that ignores its item and always returns null.
 */
package uk.belrira.app.ui.chat

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

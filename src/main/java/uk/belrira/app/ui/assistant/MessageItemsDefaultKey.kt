/*
 * Supplies a key function that returns null for every message item, so no item gets an explicit
 * key.
 */
package uk.belrira.app.ui.assistant

private object MessageItemsDefaultKey : (Any) -> Any? {
        override fun invoke(item: Any): Any? = null
    }

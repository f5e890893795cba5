/*
 * A stateless singleton function that ignores its argument and returns null.
 */
package uk.belrira.app.ui.chat

/** Default content type for the thread list's items: always null. */
private object DefaultItemKey : Function1<Any?, Any?> {
        override fun invoke(p1: Any?): Any? = null
    }

/*
 * Maps a list index to the content type of the row there, possibly null.
 */
package uk.belrira.app.ui.chat

private class ItemContentTypeLookup(
        private val contentType: (ThreadRow) -> Any?,
        private val items: List<ThreadRow>,
    ) : Function1<Int, Any?> {
        override fun invoke(p1: Int): Any? = contentType(items[p1])
    }

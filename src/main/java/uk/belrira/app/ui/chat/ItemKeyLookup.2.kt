/*
 * Maps a list index to its row's key; out-of-range indexes throw.
 */
package uk.belrira.app.ui.chat

private class ItemKeyLookup(
        private val key: (ThreadRow) -> Any,
        private val items: List<ThreadRow>,
    ) : Function1<Int, Any> {
        override fun invoke(p1: Int): Any = key(items[p1])
    }

/*
 * Animates the list to the item at index 0 and suspends until the animation ends.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToLatest(
    listState: LazyListState,
) {
    listState.animateScrollToItem(0)
}

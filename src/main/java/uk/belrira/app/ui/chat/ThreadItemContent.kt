/*
 * Renders one row of a conversation thread by index: separators become centred small labels, and
 * messages become bubbles whose time shows only while that message's id is the revealed one. The
 * revealed id and attachment error are mutable states shared with the caller, so revealing one
 * bubble's time hides it on whichever bubble showed it before. Rows are read from the list
 * captured at construction, so index must match that list.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** The `itemContent` lambda body of each LazyColumn item. */
internal class ThreadItemContent(
        private val items: List<ThreadRow>,
        private val isGroup: Boolean,
        private val revealedMessageId: MutableState<String?>,
        private val attachError: MutableState<String?>,
    ) {
        /**
         * index must lie within items, or the list lookup throws before anything is drawn.
         */
        @Composable
        operator fun invoke(
            item: LazyItemScope,
            index: Int,
        ) {
            val row = items[index]
            when (row) {
                is ThreadRow.Separator ->
                    Text(
                        row.text,
                        Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 6.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Medium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                is ThreadRow.Message -> {
                    // Tapping a bubble toggles whether its time is shown.
                    val onReveal = remember(row) {
                        {
                            // Tapping the revealed bubble clears the id to null, and tapping
                            // another replaces it: with "a" revealed, tapping "b" gives "b", and
                            // tapping "b" again gives null.
                            revealedMessageId.value =
                                if (revealedMessageId.value == row.message.id) null else row.message.id
                        }
                    }
                    // Remembered without keys, so one callback survives recompositions and always
                    // writes the latest error into the shared state.
                    val onAttachError = remember { { error: String -> attachError.value = error } }
                    // The first or only bubble of a run gets an 8dp top gap to split runs apart,
                    // while middle and last bubbles get 2dp so that one sender's consecutive
                    // messages sit close together.
                    MessengerBubble(
                        row.message,
                        mine = row.mine,
                        isGroup = isGroup,
                        position = row.position,
                        showTime = revealedMessageId.value == row.message.id,
                        onReveal = onReveal,
                        onError = onAttachError,
                        modifier =
                            Modifier.padding(
                                top = if (row.position == BubblePosition.FIRST ||
                                        row.position == BubblePosition.SINGLE)
                                    8.dp
                                else 2.dp,
                            ),
                    )
                }
            }
        }
    }

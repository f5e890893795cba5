/*
 * Renders one message for a lazy-list index by looking up the message in the captured list and
 * passing it to AssistantMessageRow.
 */
package uk.belrira.app.ui.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.AssistantMessageDTO

private class MessageItemsContent(
        private val items: List<AssistantMessageDTO>,
    ) {
        @Composable
        operator fun LazyItemScope.invoke(
            index: Int,
        ) {
            // get throws on an out-of-range index, so items must be the list whose size the lazy
            // list was given.
            val message = items.get(index)
            AssistantMessageRow(dto = message)
        }
    }

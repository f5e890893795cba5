/*
 * Renders the assistant's empty state as a lazy-list item and turns a picked starter into an
 * editable draft. The draft state and focus requester are shared with the input field, so a pick
 * writes the starter text there and then moves focus to it.
 */
package uk.belrira.app.ui.assistant

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

private class AssistantEmptyStateItem(
    private val draft: MutableState<String>,
    private val focusRequester: FocusRequester,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // fillParentMaxHeight sizes the box to the list's viewport, and TopCenter keeps the
        // starters at the top, centred horizontally.
        Box(
            modifier = Modifier.fillParentMaxHeight(),
            contentAlignment = Alignment.TopCenter,
        ) {
            AssistantEmptyState(
                onSuggestion = { starter ->
                    // Put the picked starter into the input and focus it; focus failures are ignored
                    draft.value = starter
                    runCatching { focusRequester.requestFocus() }
                },
                modifier = Modifier.padding(top = 24.dp),
            )
        }
    }
}

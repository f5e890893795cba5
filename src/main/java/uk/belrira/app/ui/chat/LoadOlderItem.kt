/*
 * Centered, full-width list item whose text button starts loading older messages for the
 * conversation in the supplied coroutine scope.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.chat.ChatStore

@Composable
internal fun LazyItemScope.LoadOlderItem(
    scope: CoroutineScope,
    chatStore: ChatStore,
    convId: String,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Keyed on all three inputs, so the same lambda instance survives recomposition and is
        // rebuilt only when one of them changes.
        val onClick: () -> Unit = remember(scope, chatStore, convId) { {
            // Each click launches a separate coroutine, and the button does not wait for it to
            // finish.
            scope.launch { loadOlder(chatStore, convId) }
        } }
        TextButton(onClick = onClick) {
            LoadOlderLabel()
        }
    }
}

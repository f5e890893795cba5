/*
 * Shows a centred placeholder message as one full-width item in a lazy list, for example when a
 * chat list is empty. It uses the theme's muted onSurfaceVariant colour with bodyMedium text, and
 * 24dp of vertical padding keeps it clear of neighbouring rows.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.EmptyChatText(emptyText: String) {
    Text(
        text = emptyText,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

/*
 * Draws an error message as a lazy list item: a divider, then the message text in the theme's
 * error colour.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * It takes no index, so it fits a single item() entry rather than an indexed items() block.
 */
@Composable
internal fun LazyItemScope.NewGroupErrorItem(
    message: String,
) {
    HorizontalDivider()
    Text(message, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
}

/*
 * Draws secondary text in the bodySmall style and onSurfaceVariant colour, and can be called only
 * inside a Column.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Small helpers

@Composable
internal fun ColumnScope.BodySmallText(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/*
 * Draws a full-width tappable row with an add icon and a primary-coloured label; tapping it sets
 * the shared showComposer flag to true, so anything observing that state recomposes with it. The
 * row only ever opens the composer, and nothing here resets the flag to false.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NewSuggestionRowContent(private val showComposer: MutableState<Boolean>) {
    @Composable
    fun ColumnScope.Render() {
        // Remembered against the state object so the row receives the same lambda on every
        // recomposition.
        val openComposer = remember(showComposer) { { showComposer.value = true } }
        // Modifier order matters: clickable comes before padding, so the whole padded area
        // responds to taps, including the 16 dp margin, not just the inset content.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = openComposer)
                    .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null content description, accessibility services skip the icon and the text
            // label alone carries the meaning.
            Icon(
                Icons.Default.AddCircle,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(
                "Nov predlog",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/*
 * Draws the empty-list placeholder: an icon, then the stored load error or a default message, and
 * a hint line only when there is no error. Reading error.value during composition makes it redraw
 * whenever the error is set or cleared.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.ui.PrintTheme

// Placeholder shown when there are no orders, or the load error if one occurred.
@Composable
internal fun EmptyOrdersItem(error: MutableState<String?>) {
    // Fills the width and centres its children, 60 dp below the top with 10 dp between them.
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(Icons.Default.Inventory2, null, tint = PrintTheme.brand400, modifier = Modifier.size(40.dp))
        // A non-null error replaces the default text and switches the colour to the theme's
        // error colour.
        Text(
            error.value ?: "Še nimate naročil.",
            style = PrintTheme.display(16, FontWeight.SemiBold),
            color = if (error.value == null) PrintTheme.inkSoft else MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
        )
        // Hidden on error so the hint never sits under a failure message.
        if (error.value == null) {
            Text("Prvo naročilo oddate v zavihku Naroči.", style = MaterialTheme.typography.bodyMedium, color = PrintTheme.muted)
        }
    }
}

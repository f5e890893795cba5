/*
 * Shows the placeholder line under a people list, choosing its message by whether a search query
 * is present.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.NoResultsText(search: MutableState<String>) {
    // Only an empty query gets the fixed message; any other value, even a lone space, is quoted
    // back between guillemets.
    Text(
        text = if (search.value.isEmpty()) {
            "Ni drugih uporabnikov."
        } else {
            "Ni zadetkov za »${search.value}«."
        },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    )
}

/*
 * Shows an error message as small text in the theme's error color with 8dp padding, drawn as a
 * single lazy-list item since invoke receives a LazyItemScope.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ListErrorText(private val error: String) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        // Color and typography come from the current MaterialTheme, so the text follows whichever
        // scheme is active.
        Text(
            error,
            modifier = Modifier.padding(8.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }

}

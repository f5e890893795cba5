/*
 * Draws the open suggestions as rows inside one DashboardCard, with dividers between the rows.
 * Tapping a row navigates to that suggestion's own route. An empty list shows a placeholder line
 * instead of rows.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import uk.belrira.app.core.contract.AppSuggestionDTO
import uk.belrira.app.core.ui.DashboardCard

internal class OpenSuggestionsCard(private val open: List<AppSuggestionDTO>, private val isAdmin: Boolean, private val nav: NavHostController) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        // The card is given zero padding, and each child sets its own spacing: 16dp on the
        // placeholder and a 16dp start inset on the dividers.
        DashboardCard(
            contentPadding = PaddingValues(0.dp),
            content = {
                if (open.isEmpty()) {
                    // This shows only when the list is empty, and in that case the loop below
                    // draws nothing.
                    Text(
                        "Ni odprtih predlogov.",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                open.forEachIndexed { idx, dto ->
                    val onClick: () -> Unit = remember(nav, dto) { { nav.navigate("suggestion/${dto.id}") } }
                    // The onClick passed here is remembered with nav and dto as keys, so it is
                    // rebuilt only when one of them changes; it navigates to "suggestion/"
                    // followed by the dto id.
                    AppSuggestionRow(
                        dto = dto,
                        isAdmin = isAdmin,
                        onClick = onClick,
                    )
                    // Dividers go only between rows: with three items lastIndex is 2, so dividers
                    // follow rows 0 and 1 and none follows the last row.
                    if (idx < open.lastIndex)
                        HorizontalDivider(Modifier.padding(start = 16.dp))
                }
            },
        )
    }

}

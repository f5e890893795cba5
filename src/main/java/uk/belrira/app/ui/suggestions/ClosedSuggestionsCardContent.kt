/*
 * Shows the closed suggestions either as a list of rows or, while the shared showClosed flag is
 * false, as one full-width button that sets the flag to true, so the list replaces the button on
 * the next recomposition; nothing here sets it back to false.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import uk.belrira.app.core.contract.AppSuggestionDTO

internal class ClosedSuggestionsCardContent(
    private val closed: List<AppSuggestionDTO>,
    private val showClosed: MutableState<Boolean>,
    private val isAdmin: Boolean,
    private val nav: NavHostController,
) {
    @Composable
    fun ColumnScope.Render() {
        if (showClosed.value) {
            closed.forEachIndexed { index, sug ->
                val openDetail = remember(nav, sug) { { nav.navigate("suggestion/${sug.id}") } }
                AppSuggestionRow(sug, isAdmin, openDetail)
                // Dividers fall only between rows: three items get two, a single item none, and an
                // empty list draws nothing.
                if (index < closed.lastIndex) HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
            }
        } else {
            // Keyed on the state object so the button gets the same lambda across recompositions.
            val showClosedList = remember(showClosed) { { showClosed.value = true } }
            TextButton(
                onClick = showClosedList,
                modifier = Modifier.fillMaxWidth().padding(4.dp),
            ) {
                ShowClosedButtonLabel(closed).invoke(this)
            }
        }
    }
}

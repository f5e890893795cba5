/*
 * Wraps the closed-suggestions content in a dashboard card for use as a lazy list item, passing
 * its list, expand flag, admin flag and navigator straight through.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import uk.belrira.app.core.contract.AppSuggestionDTO
import uk.belrira.app.core.ui.DashboardCard

internal class ClosedSuggestionsItemContent(
    private val closed: List<AppSuggestionDTO>,
    private val showClosed: MutableState<Boolean>,
    private val isAdmin: Boolean,
    private val nav: NavHostController,
) {
    @Composable
    fun LazyItemScope.Render() {
        // The card gets zero content padding, so spacing comes only from the inner rows, dividers
        // and button modifiers.
        DashboardCard(contentPadding = PaddingValues(0.dp)) {
            // A new wrapper is built on every recomposition; run brings it into scope so its
            // ColumnScope extension can be called inside the card's content block.
            ClosedSuggestionsCardContent(
                closed = closed,
                showClosed = showClosed,
                isAdmin = isAdmin,
                nav = nav,
            ).run { Render() }
        }
    }
}

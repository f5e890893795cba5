/*
 * Supplies the animated search panel, which lists results for the current query across boxes and
 * locations and turns a picked result into a selection. The selecting callback is remembered with
 * selection and onSearchTextChange as keys, so it is rebuilt only when either of them changes.
 */
package uk.belrira.app.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import uk.belrira.app.core.api.services.BoxesService
import uk.belrira.app.core.api.services.LocationsService

@Composable
internal fun AnimatedVisibilityScope.AnimatedSearchContent(
    searchText: String,
    boxesService: BoxesService,
    locationsService: LocationsService,
    selection: MutableState<String>,
    onSearchTextChange: (String) -> Unit
) {
    // Selecting a search result selects its row and clears the query
    val onSelect = remember<Function1<BoxLocationRow, Unit>>(
        selection,
        onSearchTextChange
    ) {
        ({ row: BoxLocationRow ->
            selection.value = row.id
            // The clear goes through the caller's handler rather than local state, so the
            // cleared query reaches whoever owns searchText.
            onSearchTextChange("")
            Unit
        })
    }
    OverviewSearchList(
        searchText = searchText,
        boxesService = boxesService,
        locationsService = locationsService,
        onSelect = onSelect,
    )
}

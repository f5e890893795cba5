/*
 * Supplies the animated search panel, which lists results for the current query across boxes and
 * locations and turns a picked result into a selection. The selecting callback is remembered with
 * selection and onSearchTextChange as keys, so it is rebuilt only when either of them changes.
 */
package uk.belrira.app.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import uk.belrira.app.core.api.services.BoxesService
import uk.belrira.app.core.api.services.LocationsService

internal class AnimatedSearchContent(
    private val searchText: String,
    private val boxesService: BoxesService,
    private val locationsService: LocationsService,
    private val selection: MutableState<String?>,
    private val onSearchTextChange: (String) -> Unit
) : Function3<AnimatedVisibilityScope, Composer?, Int, Unit> {
    override fun invoke(AnimatedVisibility: AnimatedVisibilityScope, composer: Composer?, changed: Int) {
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
            query = searchText,
            boxesService = boxesService,
            locationsService = locationsService,
            onSelect = onSelect,
            composer = composer
        )
    }
}

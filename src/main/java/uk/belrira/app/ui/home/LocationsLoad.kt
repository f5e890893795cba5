/*
 * Refreshes the home screen's data in stages. The three service loads run at the same time in the
 * caller's scope. Two MutableState flags are set as results arrive, so the UI can show boxes and
 * locations before sales. The initial selection is offered a chance to be picked after each stage.
 */
package uk.belrira.app.ui.home

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.AppContainer
import uk.belrira.app.core.api.services.BoxesService
import uk.belrira.app.core.api.services.LocationsService
import uk.belrira.app.core.api.services.SalesService

/**
 * Starts the sales, boxes and locations loads together. Once boxes and
 * locations are in, the screen is marked as loaded; once sales are in, sales
 * are marked as loaded. Finally the details for the pager's top three rows
 * are loaded in the background.
 */
internal suspend fun CoroutineScope.reloadLocations(
    boxesService: BoxesService,
    locationsService: LocationsService,
    salesService: SalesService,
    loadedOnce: MutableState<Boolean>,
    prefs: SharedPreferences,
    selection: MutableState<String>,
    salesLoaded: MutableState<Boolean>,
    context: Context,
    container: AppContainer
) {
    val sales = launch { salesService.loadLocations() }
    val boxes = launch { boxesService.load() }
    val locations = launch { locationsService.load() }
    // Sales keep loading while boxes and locations are awaited, so loadedOnce can turn true before
    // sales finish.
    boxes.join()
    locations.join()
    loadedOnce.value = true
    // This runs once before sales are in and once after, with salesLoaded showing the current
    // stage each time.
    pickInitialIfNeeded(boxesService, locationsService, prefs, salesService, selection, salesLoaded)
    sales.join()
    salesLoaded.value = true
    pickInitialIfNeeded(boxesService, locationsService, prefs, salesService, selection, salesLoaded)
    // Location ids of the pager's first three rows.
    val top3Ids = BoxLocationRow.merge(boxesService.boxes, locationsService.locations)
        .pagerRowsFor(salesService.locationSummary, selection.value)
        .take(3).mapNotNull { it.location?.id }
    // This launch is never joined, so the function returns while the row details are still loading
    // as a child of the receiver scope.
    launch { prefetchAllRecentPhotos(top3Ids, context, container) }
}

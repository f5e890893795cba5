/*
 * Starts one parent coroutine in the receiver scope for the master, locations and yearly loads,
 * and returns without waiting for them.
 */
package uk.belrira.app.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import uk.belrira.app.core.api.services.SalesService

// The three loads run concurrently as children of one coroutine.
internal fun CoroutineScope.reloadSales(salesService: SalesService) {
    // These are plain launches, so a child that fails cancels the parent and its sibling loads.
    launch {
        launch { salesService.loadMaster() }
        launch { salesService.loadLocations() }
        launch { salesService.loadYearly() }
    }
}

/*
 * Loads locations through the sales service, suspending until that call returns.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.SalesService

internal suspend fun loadSales(salesService: SalesService) {
    salesService.loadLocations()
}

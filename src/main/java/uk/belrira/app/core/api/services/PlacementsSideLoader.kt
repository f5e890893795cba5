/*
 * Callable wrapper that only forwards to the service's loadSideData.
 */
package uk.belrira.app.core.api.services

internal class PlacementsSideLoader(private val service: PlacementsService) {
    suspend operator fun invoke() {
        service.loadSideData()
    }
}

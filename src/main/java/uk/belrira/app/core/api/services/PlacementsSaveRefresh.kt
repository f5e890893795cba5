/*
 * Callable wrapper that only forwards to the service's refreshAfterWrite.
 */
package uk.belrira.app.core.api.services

internal class PlacementsSaveRefresh(private val service: PlacementsService) {
    suspend operator fun invoke() {
        service.refreshAfterWrite()
    }
}

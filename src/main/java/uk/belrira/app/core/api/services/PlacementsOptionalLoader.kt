/*
 * Callable wrapper that forwards to the service's loadOptional, adding nothing else.
 */
package uk.belrira.app.core.api.services

internal class PlacementsOptionalLoader(private val service: PlacementsService) {
    suspend operator fun invoke() {
        service.loadOptional()
    }
}

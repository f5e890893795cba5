/*
 * Requests placements by GET through the service's API client, decoding the response as a list of
 * PlacementDTO.
 */
package uk.belrira.app.core.api.services

import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.contract.PlacementDTO

internal class PlacementsFetcher(private val service: PlacementsService) {
    suspend operator fun invoke(): List<PlacementDTO> {
        return service.api.request("GET", "placements", null, emptyMap(), true, ListSerializer(PlacementDTO.serializer()))
    }
}

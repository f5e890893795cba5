/*
 * Holds Compose state for one location's contracts. load fills contracts from the shared cached
 * list, filtered to one location, and downloadUrl asks the API for a contract's link. openingId
 * marks the contract whose link is being fetched. Both methods keep failures in errorMessage and
 * do not throw.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationContractDTO
import uk.belrira.app.core.contract.LocationContractUrlDTO

class LocationContractsService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    /**
     * Stays null until present first runs; after that it is the filtered list, which is empty when
     * no contract matches locationId.
     */
    var contracts by mutableStateOf<List<LocationContractDTO>?>(null)
        private set
    var errorMessage by mutableStateOf<String?>(null)
    /**
     * Holds a single id only, so a later downloadUrl call replaces the earlier contract's id.
     */
    var openingId by mutableStateOf<String?>(null)
        private set

    suspend fun load(locationId: String) {
        errorMessage = null
        try {
            // All contracts share one cache entry; only this location's are kept.
            cache.load(
                key = "location-contracts",
                serializer = ListSerializer(LocationContractDTO.serializer()),
                publish = { all -> contracts = all.filter { it.locationId == locationId } },
                fetch = { api.get<List<LocationContractDTO>>("location-contracts") },
            )
        } catch (e: Exception) {
            errorMessage = e.message
        }
    }

    suspend fun downloadUrl(contract: LocationContractDTO): String? {
        openingId = contract.id
        return try {
            api.get<LocationContractUrlDTO>("location-contracts/${contract.id}/url").url
        } catch (e: Exception) {
            // Returning null tells the caller the link failed; the reason is kept in errorMessage.
            errorMessage = e.message
            null
        } finally {
            // This runs on success and on failure, so openingId is always null again once the call
            // ends.
            openingId = null
        }
    }
}

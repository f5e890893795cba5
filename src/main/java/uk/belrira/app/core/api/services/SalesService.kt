/*
 * Loads four sales summaries from the payment-transactions endpoints through the shared data cache
 * and exposes each one as Compose observable state. Each load method gives cache.load a key, a
 * serializer, an authenticated API fetch and an onCached callback that writes the matching
 * property. Exceptions are caught and turned into messages rather than rethrown. load and
 * loadMaster both set and reset the same isLoading and errorMessage.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationSalesSummaryDTO
import uk.belrira.app.core.contract.MasterSalesSummaryDTO
import uk.belrira.app.core.contract.SalesSummaryDTO
import uk.belrira.app.core.contract.YearlySalesSummaryDTO

class SalesService(
    private val api: ApiClient,
    private val cache: DataCache,
) {
    var summary by mutableStateOf<SalesSummaryDTO?>(null)
        private set
    var masterSummary by mutableStateOf<MasterSalesSummaryDTO?>(null)
        private set
    var locationSummary by mutableStateOf<LocationSalesSummaryDTO?>(null)
        private set
    var yearlySummary by mutableStateOf<YearlySalesSummaryDTO?>(null)
        private set
    /**
     * Has a public setter and is written only by loadYearly, so a yearly failure can be shown
     * apart from the shared errorMessage.
     */
    var yearlyErrorMessage by mutableStateOf<String?>(null)
    var isLoading by mutableStateOf(false)
        private set
    /**
     * Has a public setter, so callers may clear it, and all four load methods write it on failure.
     */
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load(locationId: String? = null) {
        isLoading = true
        errorMessage = null
        try {
            // A null or empty id sends no query, while "42" sends locationId=42.
            val query = locationId?.takeIf { it.isNotEmpty() }?.let { mapOf("locationId" to it) } ?: emptyMap()
            // The key includes the location, with "all" for null, so each location's summary is
            // cached under its own entry.
            cache.load(
                key = "sales-summary:${locationId ?: "all"}",
                serializer = SalesSummaryDTO.serializer(),
                publish = { summary = it },
                fetch = { api.get<SalesSummaryDTO>("payment-transactions/sales-summary", query) },
            )
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            // Runs even after a failure, so isLoading never stays true.
            isLoading = false
        }
    }

    /**
     * Neither sets isLoading nor clears errorMessage first, so an earlier error stays visible
     * unless this call fails and replaces it.
     */
    suspend fun loadLocations() {
        try {
            cache.load(
                key = "location-sales-summary",
                serializer = LocationSalesSummaryDTO.serializer(),
                publish = { locationSummary = it },
                fetch = { api.get<LocationSalesSummaryDTO>("payment-transactions/location-sales-summary") },
            )
        } catch (e: Exception) {
            errorMessage = e.message
        }
    }

    /**
     * Only the yearly message is cleared up front, but a failure writes both messages.
     */
    suspend fun loadYearly() {
        yearlyErrorMessage = null
        try {
            cache.load(
                key = "yearly-sales-summary",
                serializer = YearlySalesSummaryDTO.serializer(),
                publish = { yearlySummary = it },
                fetch = { api.get<YearlySalesSummaryDTO>("payment-transactions/yearly-sales-summary") },
            )
        } catch (e: Exception) {
            yearlyErrorMessage = e.message
            errorMessage = e.message
        }
    }

    suspend fun loadMaster() {
        isLoading = true
        errorMessage = null
        try {
            cache.load(
                key = "master-sales-summary",
                serializer = MasterSalesSummaryDTO.serializer(),
                publish = { masterSummary = it },
                fetch = { api.get<MasterSalesSummaryDTO>("payment-transactions/master-sales-summary") },
            )
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }
}

/*
 * Refreshes today's sales figures from the API every minute and pushes them to a live status card,
 * exposing the last error and last success time as Compose state. start launches a loop on a
 * main-thread scope that calls refresh and then waits 60 seconds. stop cancels the loop and ends
 * the card. refresh delegates to fetchSales, which requests the overall summary and the location
 * list, then one summary per location whose name contains "Opatija", and sums those net amounts as
 * the highlight.
 */
package uk.belrira.app.core.alerts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.SalesSummaryDTO

class SalesLiveCardUpdater(
    private val api: ApiClient,
    private val liveCard: LiveCardManager,
) {
    var lastError: String? by mutableStateOf(null)
        private set
    var lastUpdatedAt: Long by mutableLongStateOf(0L)
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var loop: Job? = null

    fun start() {
        // A second call to start while the loop exists returns early, so only one loop runs.
        if (loop != null) return
        loop = scope.launch {
            // refresh runs before the first delay, so the card updates as soon as start is called;
            // refresh records failures in lastError instead of throwing, so the loop keeps going.
            while (isActive) { refresh(); delay(60_000) }
        }
    }

    fun stop() {
        loop?.cancel()
        // Clearing loop lets a later start launch a new loop.
        loop = null
        liveCard.endStatusCard()
    }

    suspend fun refresh() {
        try {
            val result = fetchSales(api)
            liveCard.updateSalesStatus(
                result.totalCents,
                result.currency,
                result.highlightLabel,
                result.highlightCents,
            )
            // A success clears any earlier error; after a failure, lastUpdatedAt still holds the
            // time of the last success.
            lastError = null
            lastUpdatedAt = System.currentTimeMillis()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            lastError = e.message
        }
    }

    data class SalesResult(
        val totalCents: Int,
        val currency: String,
        val highlightLabel: String?,
        val highlightCents: Int?,
    )

    companion object {
        // Overall sales for today, plus today's sales summed over all locations whose name contains "Opatija".
        suspend fun fetchSales(api: ApiClient): SalesResult {
            val summary = api.get<SalesSummaryDTO>("payment-transactions/sales-summary")
            val allLocations = api.get<List<LocationDTO>>("locations")
            val opatijaLocations = allLocations.filter { it.name.contains("Opatija", ignoreCase = true) }

            var opatijaCents: Int? = null
            if (opatijaLocations.isNotEmpty()) {
                // Example: two matching locations with 1200 and 800 cents give highlightCents
                // 2000; with no match, both highlight fields are null.
                opatijaCents = opatijaLocations.sumOf { loc ->
                    val s = api.get<SalesSummaryDTO>(
                        "payment-transactions/sales-summary",
                        query = mapOf("locationId" to loc.id),
                    )
                    s.today.netAmountCents
                }
            }

            return SalesResult(
                totalCents = summary.today.netAmountCents,
                currency = summary.currency,
                highlightLabel = if (opatijaLocations.isNotEmpty()) "Opatija" else null,
                highlightCents = opatijaCents,
            )
        }
    }
}

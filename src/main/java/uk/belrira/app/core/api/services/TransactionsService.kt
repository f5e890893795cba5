/*
 * Keeps payment transactions as Compose-observable state and fills them through a data cache
 * backed by the API. load turns the non-empty filters into one parameter map, builds the cache key
 * from it, and gives the cache a callback that publishes the list and a fetch lambda that sends
 * those same parameters. loadCurrentMonth only turns the current month range into timestamps
 * before calling load.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PaymentTransactionDTO
import uk.belrira.app.core.ui.MonthRange

class TransactionsService(private val api: ApiClient, private val cache: DataCache) {
    var transactions by mutableStateOf<List<PaymentTransactionDTO>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    /**
     * Unlike the other state fields, this setter is public, so callers can clear a shown error.
     */
    var errorMessage by mutableStateOf<String?>(null)

    suspend fun load(
        locationId: String? = null, paymentMethod: String? = null, status: String? = null,
        from: String? = null, to: String? = null, limit: Int = 100
    ) {
        // The old error is cleared before each attempt, and the finally block resets isLoading
        // even when the request throws.
        isLoading = true; errorMessage = null
        try {
            // Cache key encodes every filter, so each distinct query is cached separately.
            val params = mutableMapOf("limit" to "$limit")
            // Empty strings are skipped just like null, so they never reach the query or the key.
            if (!locationId.isNullOrEmpty()) params["locationId"] = locationId
            if (!paymentMethod.isNullOrEmpty()) params["paymentMethod"] = paymentMethod
            if (!status.isNullOrEmpty()) params["status"] = status
            if (!from.isNullOrEmpty()) params["from"] = from
            if (!to.isNullOrEmpty()) params["to"] = to
            val key = "payment-transactions?" + params.entries.joinToString("&") { "${it.key}=${it.value}" }
            cache.load(
                key,
                ListSerializer(PaymentTransactionDTO.serializer()),
                { transactions = it },
                {
                    api.request(
                        "GET", "payment-transactions", null, params, true,
                        ListSerializer(PaymentTransactionDTO.serializer())
                    )
                }
            )
        } catch (e: Exception) { errorMessage = e.message }
        finally { isLoading = false }
    }

    /** Loads the transactions of the current calendar month. */
    suspend fun loadCurrentMonth(locationId: String? = null) {
        val (from, to) = MonthRange.currentMonth()
        // The time suffixes stretch the range to cover both end days in full, from midnight to the
        // last millisecond, with a higher limit than the default 100.
        load(locationId = locationId, from = "${from}T00:00:00.000Z", to = "${to}T23:59:59.999Z", limit = 500)
    }
}

/*
 * Turns each order-change notification from a flow into a full reload, writing into the shared
 * loading, orders and error state.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderChangedPayload

// Reloads the order list whenever a change notification arrives.
private class OrdersCollector(
    private val service: PrintOrdersService,
    private val cache: DataCache,
    private val loading: MutableState<Boolean>,
    private val orders: MutableState<List<PrintOrder>>,
    private val error: MutableState<String?>,
) : FlowCollector<PrintOrderChangedPayload> {

    /**
     * The payload itself is ignored, so every emission, duplicates included, triggers the same
     * reload with true as the final flag.
     */
    override suspend fun emit(value: PrintOrderChangedPayload) {
        loadOrders(service, cache, loading, orders, error, true)
    }
}

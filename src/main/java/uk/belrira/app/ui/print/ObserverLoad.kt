/*
 * Wraps one reload of the order list in a suspending load call bound to the shared service, cache
 * and state.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder

private class ObserverLoad(
    private val service: PrintOrdersService,
    private val cache: DataCache,
    private val loading: MutableState<Boolean>,
    private val orders: MutableState<List<PrintOrder>>,
    private val error: MutableState<String?>,
) {

    /**
     * Must be called from a coroutine; it only forwards to loadOrders.
     */
    suspend fun load() {
        loadOrders(service, cache, loading, orders, error, true)
    }
}

/*
 * Performs the same reload as ObserverLoad, against the same shared loading, orders and error
 * state.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder

private class RetryLoad(
    private val service: PrintOrdersService,
    private val cache: DataCache,
    private val loading: MutableState<Boolean>,
    private val orders: MutableState<List<PrintOrder>>,
    private val error: MutableState<String?>,
) {

    suspend fun load() {
        // Passes identical arguments, including true, so a retry and an observed change behave the
        // same.
        loadOrders(service, cache, loading, orders, error, true)
    }
}

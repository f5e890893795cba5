/*
 * Wraps a tracking update for one print order in runAction, passing the busy, cache, order and
 * error state holders that the cancel action also passes.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderStatus

/**
 * updatePrintOrderStatus runs only inside the lambda, so runAction controls when it executes.
 */
suspend fun refreshPrintOrderTracking(service: PrintOrdersService, order: PrintOrder, status: PrintOrderStatus, tracking: MutableState<String>, busy: MutableState<Boolean>, cache: DataCache, orderState: MutableState<PrintOrder?>, error: MutableState<String?>) = runAction(busy, cache, orderState, error) { updatePrintOrderStatus(service, order, status, tracking) }

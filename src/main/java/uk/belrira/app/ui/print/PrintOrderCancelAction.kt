/*
 * Runs the cancel request through runAction with the same state holders as the tracking refresh.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder

/**
 * The lambda's result is the PrintOrder that the service returns.
 */
suspend fun confirmPrintOrderCancel(service: PrintOrdersService, order: PrintOrder, busy: MutableState<Boolean>, cache: DataCache, orderState: MutableState<PrintOrder?>, error: MutableState<String?>) = runAction(busy, cache, orderState, error) { cancelPrintOrder(service, order) }

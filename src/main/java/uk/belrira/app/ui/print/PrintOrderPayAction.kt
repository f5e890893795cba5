/*
 * Forwards a pay request for a print order unchanged to pay, together with the app container and
 * its Compose state holders.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.MutableState
import uk.belrira.app.AppContainer
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder

/**
 * Arguments keep pay's order, with the order last in both.
 */
suspend fun payPrintOrder(service: PrintOrdersService, container: AppContainer, busy: MutableState<Boolean>, cache: DataCache, orderState: MutableState<PrintOrder?>, error: MutableState<String?>, order: PrintOrder) = pay(service, container, busy, cache, orderState, error, order)

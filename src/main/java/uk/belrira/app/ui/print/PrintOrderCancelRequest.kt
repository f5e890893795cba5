/*
 * Asks the print orders service to cancel an order, sending only its id.
 */
package uk.belrira.app.ui.print

import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.contract.PrintOrder

suspend fun cancelPrintOrder(service: PrintOrdersService, order: PrintOrder): PrintOrder = service.cancel(order.id)

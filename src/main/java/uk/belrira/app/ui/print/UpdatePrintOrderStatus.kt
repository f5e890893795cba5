package uk.belrira.app.ui.print

import androidx.compose.runtime.MutableState

import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderStatus

// A blank tracking input is sent as null.
suspend fun updatePrintOrderStatus(
    service: PrintOrdersService,
    order: PrintOrder,
    status: PrintOrderStatus,
    trackingState: MutableState<String>,
): PrintOrder =
    service.updateStatus(
        order.id,
        status,
        trackingState.value.trim().takeIf { it.isNotEmpty() },
    )

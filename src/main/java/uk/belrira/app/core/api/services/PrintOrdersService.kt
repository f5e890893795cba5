/*
 * Exposes the print-order endpoints of ApiClient as suspend calls. Each call maps to one HTTP
 * method, path, optional query or body, and auth flag, and returns the decoded contract type.
 * Pricing is the only request sent without authentication. The service holds no state besides the
 * ApiClient, so calls are independent of one another.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.UploadFile
import uk.belrira.app.core.contract.CreatePrintOrderRequest
import uk.belrira.app.core.contract.PrintCheckoutSession
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderItem
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.contract.PrintPricing
import uk.belrira.app.core.contract.PrintShippingTier
import uk.belrira.app.core.contract.UpdatePrintOrderStatusRequest

class PrintOrdersService(private val api: ApiClient) {
    suspend fun pricing(): PrintPricing = api.get<PrintPricing>("print/pricing", retry = false)

    suspend fun list(status: PrintOrderStatus? = null): List<PrintOrder> {
        // With no status, no query parameter is sent and the list is unfiltered; otherwise the
        // status's rawValue goes out as "status".
        val query = if (status == null) emptyMap() else mapOf("status" to status.rawValue)
        return api.get<List<PrintOrder>>("print/orders", query)
    }

    suspend fun get(id: String): PrintOrder = api.get<PrintOrder>("print/orders/$id")

    suspend fun create(request: CreatePrintOrderRequest): PrintOrder = api.post<CreatePrintOrderRequest, PrintOrder>("print/orders", request)

    /**
     * Targets one item inside an order and returns that updated item rather than the whole order;
     * the bytes travel as a single UploadFile labelled "photo".
     */
    suspend fun uploadPhoto(orderId: String, itemId: String, fileName: String, mimeType: String, bytes: ByteArray): PrintOrderItem =
        api.upload<PrintOrderItem>(
            path = "print/orders/$orderId/items/$itemId/photo",
            files = listOf(UploadFile("photo", fileName, mimeType, bytes)),
        )

    /**
     * Submit, checkout and cancel all send an empty JSON object as the body, since the order id in
     * the path is their only input.
     */
    suspend fun submit(orderId: String): PrintOrder = api.postEmpty<PrintOrder>("print/orders/$orderId/submit")

    suspend fun checkout(orderId: String): PrintCheckoutSession = api.postEmpty<PrintCheckoutSession>("print/orders/$orderId/checkout")

    suspend fun cancel(orderId: String): PrintOrder = api.postEmpty<PrintOrder>("print/orders/$orderId/cancel")

    /**
     * Uses PATCH; a null tracking number is left out of the body.
     */
    suspend fun updateStatus(orderId: String, status: PrintOrderStatus, trackingNumber: String? = null): PrintOrder =
        api.patch<UpdatePrintOrderStatusRequest, PrintOrder>("print/orders/$orderId/status", UpdatePrintOrderStatusRequest(status, trackingNumber))

    suspend fun shippingTiers(): List<PrintShippingTier> =
        api.get<List<PrintShippingTier>>("print/shipping-tiers")
}

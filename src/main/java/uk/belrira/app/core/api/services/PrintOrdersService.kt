/*
 * Exposes the print-order endpoints of ApiClient as suspend calls. Each call maps to one HTTP
 * method, path, optional query or body, and auth flag, and returns the decoded contract type.
 * Pricing is the only request sent without authentication. The service holds no state besides the
 * ApiClient, so calls are independent of one another.
 */
package uk.belrira.app.core.api.services

import kotlinx.serialization.json.JsonObject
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
    suspend fun pricing(): PrintPricing = api.request<PrintPricing>(method = "GET", path = "print/pricing", requiresAuth = false)

    suspend fun list(status: PrintOrderStatus? = null): List<PrintOrder> {
        // With no status, no query parameter is sent and the list is unfiltered; otherwise the
        // status's rawValue goes out as "status".
        val query = if (status == null) emptyMap() else mapOf("status" to status.rawValue)
        return api.request<List<PrintOrder>>(method = "GET", path = "print/orders", query = query, requiresAuth = true)
    }

    suspend fun get(id: String): PrintOrder = api.request<PrintOrder>(method = "GET", path = "print/orders/$id", requiresAuth = true)

    suspend fun create(request: CreatePrintOrderRequest): PrintOrder = api.request<PrintOrder>(method = "POST", path = "print/orders", body = request, requiresAuth = true)

    /**
     * Targets one item inside an order and returns that updated item rather than the whole order;
     * the bytes travel as a single UploadFile labelled "photo".
     */
    suspend fun uploadPhoto(orderId: String, itemId: String, fileName: String, mimeType: String, bytes: ByteArray): PrintOrderItem =
        api.uploadTyped(
            path = "print/orders/$orderId/items/$itemId/photo",
            files = listOf(UploadFile("photo", fileName, mimeType, bytes)),
        )

    /**
     * Submit, checkout and cancel all send an empty JSON object as the body, since the order id in
     * the path is their only input.
     */
    suspend fun submit(orderId: String): PrintOrder = api.request<PrintOrder>(method = "POST", path = "print/orders/$orderId/submit", body = JsonObject(emptyMap()), requiresAuth = true)

    suspend fun checkout(orderId: String): PrintCheckoutSession = api.request<PrintCheckoutSession>(method = "POST", path = "print/orders/$orderId/checkout", body = JsonObject(emptyMap()), requiresAuth = true)

    suspend fun cancel(orderId: String): PrintOrder = api.request<PrintOrder>(method = "POST", path = "print/orders/$orderId/cancel", body = JsonObject(emptyMap()), requiresAuth = true)

    /**
     * Uses PATCH, and the tracking number is always sent alongside the new status because the
     * parameter is not optional.
     */
    suspend fun updateStatus(orderId: String, status: PrintOrderStatus, trackingNumber: String): PrintOrder =
        api.request<PrintOrder>(method = "PATCH", path = "print/orders/$orderId/status", body = UpdatePrintOrderStatusRequest(status, trackingNumber), requiresAuth = true)

    suspend fun shippingTiers(): List<PrintShippingTier> =
        api.request<List<PrintShippingTier>>(method = "GET", path = "print/shipping-tiers", requiresAuth = true)
}

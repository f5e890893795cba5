// Stand-in for the real backend (it can't be had here): print/* — pricing, a customer's photo print
// orders (create, photo uploads, submit, cancel) and staff status changes. Card checkout answers with
// a plain page on this server; nothing here ever marks an order paid.
package uk.belrira.stubs

import kotlinx.serialization.json.JsonObject

private val orderStatuses = listOf("draft", "received", "printing", "shipped", "delivered", "cancelled")

/** The same moves the app offers staff (printOrderTransitionAllowed). */
private val allowedMoves = mapOf(
    "received" to listOf("printing", "shipped", "cancelled"),
    "printing" to listOf("shipped", "cancelled", "received"),
    "shipped" to listOf("delivered", "printing"),
    "delivered" to listOf("shipped"),
    "draft" to listOf("cancelled"),
    "cancelled" to listOf("received"),
)

internal fun StubStore.orderJson(base: String, order: JsonObject): JsonObject = order.with(
    "tenantId" to tenantId,
    "items" to order.objs("items").map { item ->
        item.without("fileId").with("url" to item.str("fileId")?.let { fileUrl(base, it) })
    },
)

internal fun printRoutes(api: Router, store: StubStore) {
    fun visibleOrder(req: StubRequest): JsonObject {
        val order = store.printOrders.need(req.param("id"), "Naročilo")
        if (req.user.str("role") == "customer" && order.str("customerUserId") != req.userId) throw HttpError(404, "Naročilo ne obstaja.")
        return order
    }

    api.get("print/pricing") { _ -> store.printPricing }

    api.get("print/shipping-tiers") { req ->
        req.user
        store.printPricing.objs("tiers")
    }

    api.get("print/orders") { req ->
        val user = req.user
        val status = req.query["status"]
        store.printOrders.all()
            .filter { user.str("role") != "customer" || it.str("customerUserId") == user.str("id") }
            .filter { status == null || it.str("status") == status }
            .sortedByDescending { it.int("number") }
            .map { store.orderJson(req.base, it) }
    }

    api.get("print/orders/{id}") { req -> store.orderJson(req.base, visibleOrder(req)) }

    // A new order is a draft with its totals worked out from the pricing; photos follow one by one.
    api.post("print/orders") { req ->
        val user = req.user
        val body = req.json()
        val pricing = store.printPricing
        val shipping = body.obj("shipping") ?: throw HttpError(400, "Manjka naslov za dostavo.")
        for (key in listOf("name", "street", "houseNumber", "zipCode", "city")) shipping.need(key, "Naslov za dostavo ni popoln.")
        val items = body.objs("items")
        if (items.isEmpty()) throw HttpError(400, "Naročilo nima fotografij.")
        if (items.size > pricing.int("maxPhotosPerOrder")!!) throw HttpError(400, "Največ ${pricing.int("maxPhotosPerOrder")} fotografij na naročilo.")
        val maxCopies = pricing.int("maxCopiesPerPhoto")!!
        items.forEach { if ((it.int("copies") ?: 0) !in 1..maxCopies) throw HttpError(400, "Število kopij mora biti med 1 in $maxCopies.") }
        val prints = items.sumOf { it.int("copies")!! }
        val tier = pricing.objs("tiers").sortedBy { it.int("minPrints") }
            .firstOrNull { prints >= it.int("minPrints")!! && (it.int("maxPrints") == null || prints <= it.int("maxPrints")!!) }
            ?: throw HttpError(400, "Za $prints odtisov ni cene dostave.")
        val unit = pricing.int("unitPriceCents")!!
        val vatRateBp = pricing.int("vatRateBp")!!
        val total = prints * unit + tier.int("priceCents")!!
        val vat = Math.round(total - 10_000.0 * total / (vatRateBp + 10_000)).toInt()
        val number = (store.printOrders.all().maxOfOrNull { it.int("number")!! } ?: 1000) + 1
        val order = store.printOrders.add(jsonOf(
            "number" to number, "numberLabel" to "#$number", "status" to "draft", "customerUserId" to user.str("id"),
            "customer" to jsonOf("id" to user.str("id"), "name" to user.str("name"), "email" to user.str("email"), "phone" to user.str("phone")),
            "shipping" to shipping, "note" to body.str("note"), "photoCount" to items.size, "printCount" to prints,
            "unitPriceCents" to unit, "printTotalCents" to prints * unit, "shippingCents" to tier.int("priceCents"), "totalCents" to total,
            "vatRateBp" to vatRateBp, "vatCents" to vat, "currency" to pricing.str("currency"),
            "paidAt" to null, "paymentProvider" to null, "paymentReference" to null, "trackingNumber" to null,
            "items" to items.mapIndexed { i, item ->
                jsonOf("id" to store.uuid(), "position" to i + 1, "fileName" to item.need("fileName"), "copies" to item.int("copies"),
                    "mimeType" to item.str("mimeType"), "sizeBytes" to item.int("sizeBytes"), "uploaded" to false, "fileId" to null)
            },
            "createdAt" to store.now().toString(),
        ))
        store.orderJson(req.base, order)
    }

    api.post("print/orders/{id}/items/{itemId}/photo") { req ->
        val order = visibleOrder(req)
        if (order.str("status") != "draft") throw HttpError(409, "Fotografije lahko dodate le osnutku naročila.")
        val item = order.objs("items").firstOrNull { it.str("id") == req.param("itemId") } ?: throw HttpError(404, "Fotografija ne obstaja.")
        val part = req.files().firstOrNull { it.name == "photo" } ?: throw HttpError(400, "Manjka fotografija (polje photo).")
        val file = store.saveFile(part.fileName ?: item.str("fileName")!!, part.contentType, part.bytes)
        val updated = store.printOrders.update(order.str("id")!!) { o ->
            o.with("items" to o.objs("items").map {
                if (it.str("id") != item.str("id")) it
                else it.with("uploaded" to true, "fileId" to file.id, "mimeType" to part.contentType, "sizeBytes" to part.bytes.size)
            })
        }
        store.orderJson(req.base, updated).objs("items").first { it.str("id") == item.str("id") }
    }

    api.post("print/orders/{id}/submit") { req ->
        val order = visibleOrder(req)
        if (order.str("status") != "draft") throw HttpError(409, "Naročilo je že oddano.")
        if (order.objs("items").any { it.bool("uploaded") != true }) throw HttpError(409, "Niso naložene vse fotografije.")
        store.orderJson(req.base, store.printOrders.update(order.str("id")!!) {
            it.with("status" to "received", "submittedAt" to store.now().toString())
        })
    }

    // Card payment: a session whose page on this server says the stand-in takes no payments.
    api.post("print/orders/{id}/checkout") { req ->
        val order = visibleOrder(req)
        if (store.printPricing.bool("cardPaymentEnabled") != true) throw HttpError(409, "Plačilo s kartico ni omogočeno.")
        if (order.str("paidAt") != null) throw HttpError(409, "Naročilo je že plačano.")
        if (order.str("status") !in listOf("draft", "received")) throw HttpError(409, "Tega naročila ni mogoče plačati.")
        val sessionId = "cs_stub_" + store.uuid().replace("-", "")
        store.printOrders.update(order.str("id")!!) { it.with("checkoutSessionId" to sessionId) }
        jsonOf("sessionId" to sessionId, "url" to "${req.base}/checkout/$sessionId")
    }

    api.post("print/orders/{id}/cancel") { req ->
        val order = visibleOrder(req)
        if (order.str("status") !in listOf("draft", "received") || order.str("paidAt") != null) {
            throw HttpError(409, "Naročila ni več mogoče preklicati.")
        }
        store.orderJson(req.base, store.printOrders.update(order.str("id")!!) {
            it.with("status" to "cancelled", "cancelledAt" to store.now().toString())
        })
    }

    api.patch("print/orders/{id}/status") { req ->
        req.staff()
        val order = store.printOrders.need(req.param("id"), "Naročilo")
        val body = req.json()
        val status = body.need("status")
        if (status !in orderStatuses) throw HttpError(400, "Neznano stanje: $status")
        if (status !in allowedMoves[order.str("status")].orEmpty()) {
            throw HttpError(409, "Prehod iz ${order.str("status")} v $status ni dovoljen.")
        }
        val now = store.now().toString()
        store.orderJson(req.base, store.printOrders.update(order.str("id")!!) {
            // Back to "received" (e.g. an undone cancel) clears the cancel time; other moves stamp their time.
            val stamp = if (status == "received") "cancelledAt" to null else "${status}At" to now
            val tracking = body.str("trackingNumber")?.takeIf { t -> t.isNotBlank() } ?: it.str("trackingNumber")
            it.with("status" to status, stamp, "trackingNumber" to tracking)
        })
    }
}

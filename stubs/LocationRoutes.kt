// Stand-in for the real backend (it can't be had here): locations/* settings (PATCH, site, kiosk flow,
// Wi-Fi), location contracts, media packs and kiosk flow templates.
package uk.belrira.stubs

import kotlinx.serialization.json.JsonObject

/** A location as LocationDTO, with the names of its box, media pack and people filled in. */
internal fun StubStore.locationJson(location: JsonObject): JsonObject {
    val box = boxAt(location.str("id"))
    return location.with(
        "tenantId" to tenantId,
        "boxId" to box?.str("id"),
        "boxSerialNumber" to box?.str("serialNumber"),
        "boxModelName" to box?.str("modelName"),
        "boxHasCoinAcceptor" to box?.bool("hasCoinAcceptor"),
        "mediaPackName" to mediaPacks[location.str("mediaPackId")]?.str("name"),
        "locationManagerName" to userName(location.str("locationManagerUserId")),
        "caretakerName" to userName(location.str("caretakerUserId")),
    )
}

internal fun StubStore.flowTemplateJson(template: JsonObject): JsonObject {
    val published = kioskFlowRevisions.all().filter { it.str("templateId") == template.str("id") }.maxByOrNull { it.int("revision")!! }
    return template.with("publishedRevisionId" to published?.str("id"), "publishedRevision" to published?.int("revision"))
}

/** LocationKioskFlowStatusDTO: the assigned template and revision and what the booth computer reported. */
internal fun StubStore.flowStatusJson(locationId: String): JsonObject {
    val assigned = locationFlows[locationId]
    val computerId = computerOfBox(boxAt(locationId)?.str("id"))?.str("id")
    return jsonOf(
        "locationId" to locationId,
        "template" to kioskFlows[assigned?.str("templateId")]?.let { flowTemplateJson(it) },
        "desiredRevision" to kioskFlowRevisions[assigned?.str("revisionId")],
        "applyStatuses" to flowApplyStatuses.all().filter { it.str("computerBoxId") == computerId },
    )
}

internal fun locationRoutes(api: Router, store: StubStore) {
    api.get("locations") { req ->
        req.user
        store.locations.all().map { store.locationJson(it) }
    }

    api.get("locations/{id}") { req ->
        req.user
        store.locationJson(store.locations.need(req.param("id"), "Lokacija"))
    }

    api.patch("locations/{id}") { req ->
        val user = req.staff()
        val id = req.param("id")
        val before = store.locations.need(id, "Lokacija")
        val patch = JsonObject(req.json().filterKeys { it !in setOf("id", "tenantId", "createdAt", "boxId", "boxSerialNumber", "boxModelName") })
        if (patch.has("name") && patch.str("name").isNullOrBlank()) throw HttpError(400, "Ime lokacije ne sme biti prazno.")
        // boxId links a box to the location (null unlinks): the link lives on the box records.
        if (req.json().has("boxId")) {
            val next = req.json().str("boxId")?.let { store.boxes.need(it, "Box").str("id") }
            store.boxAt(id)?.let { old -> store.boxes.update(old.str("id")!!) { it.with("locationId" to null) } }
            next?.let { store.boxes.update(it) { box -> box.with("locationId" to id) } }
        }
        val now = store.now()
        val after = store.locations.update(id) { it.merge(patch).with("updatedAt" to now.toString()) }
        if (patch.has("photoPrice") && patch.str("photoPrice") != before.str("photoPrice")) {
            store.priceChanges.add(jsonOf(
                "locationId" to id, "changedAt" to now.toString(), "previousPrice" to before.str("photoPrice"),
                "newPrice" to after.str("photoPrice"), "currency" to after.str("currency"), "source" to "app",
                "changedByName" to user.str("name"),
            ))
        }
        store.locationJson(after)
    }

    api.get("locations/{id}/site") { req ->
        req.staff()
        val location = store.locations.need(req.param("id"), "Lokacija")
        val box = store.boxAt(location.str("id"))
        val computer = store.computerOfBox(box?.str("id"))
        jsonOf(
            "location" to store.locationJson(location),
            "computer" to computer?.let {
                jsonOf("computerBoxId" to it.str("id"), "machineName" to it.str("machineName"), "physicalBoxId" to box?.str("id"),
                    "physicalBoxSerial" to box?.str("serialNumber"), "physicalBoxModel" to box?.str("modelName"),
                    "hasCoinAcceptor" to box?.bool("hasCoinAcceptor"))
            },
            "shellyDevices" to store.shellyDevices.all().filter { box != null && it.str("boxId") == box.str("id") },
        )
    }

    val flowStatus: Handler = { req ->
        req.staff()
        store.flowStatusJson(store.locations.need(req.param("id"), "Lokacija").str("id")!!)
    }
    api.get("locations/{id}/kiosk-flow", flowStatus)
    api.get("locations/{id}/kiosk-flow/status", flowStatus)

    // Assigning a flow makes it the booth computer's desired revision; the booth would then report it applied.
    api.put("locations/{id}/kiosk-flow") { req ->
        req.staff()
        val locationId = store.locations.need(req.param("id"), "Lokacija").str("id")!!
        val body = req.json()
        val template = store.kioskFlows.need(body.need("templateId"), "Tok")
        val revision = store.kioskFlowRevisions.need(body.need("revisionId"), "Revizija toka")
        if (revision.str("templateId") != template.str("id")) throw HttpError(400, "Revizija ne pripada izbranemu toku.")
        store.locationFlows[locationId] = jsonOf("templateId" to template.str("id"), "revisionId" to revision.str("id"))
        val computerId = store.computerOfBox(store.boxAt(locationId)?.str("id"))?.str("id")
        if (computerId != null) {
            val existing = store.flowApplyStatuses.all().firstOrNull { it.str("computerBoxId") == computerId }
                ?: store.flowApplyStatuses.add(jsonOf("computerBoxId" to computerId))
            store.flowApplyStatuses.update(existing.str("id")!!) {
                val applied = it.str("appliedRevisionId") == revision.str("id")
                it.with("desiredRevisionId" to revision.str("id"), "status" to if (applied) "applied" else "pending")
            }
        }
        store.flowStatusJson(locationId)
    }

    api.get("locations/{id}/wifi-networks") { req ->
        req.staff()
        store.wifi[store.locations.need(req.param("id"), "Lokacija").str("id")!!].orEmpty()
    }

    api.put("locations/{id}/wifi-networks") { req ->
        req.staff()
        val locationId = store.locations.need(req.param("id"), "Lokacija").str("id")!!
        val rows = req.json().objs("networks").map {
            val ssid = it.need("ssid", "Vsako omrežje potrebuje SSID.").trim()
            val password = it.str("password").orEmpty()
            if (password.isNotEmpty() && password.length !in 8..63) throw HttpError(400, "Geslo WPA mora imeti 8 do 63 znakov.")
            jsonOf("ssid" to ssid, "password" to password, "priority" to (it.int("priority") ?: 1), "note" to it.str("note").orEmpty())
        }
        if (rows.size > 10) throw HttpError(400, "Največ 10 omrežij.")
        store.wifi[locationId] = rows
        rows
    }

    api.get("location-contracts") { req ->
        req.staff()
        store.contracts.all().map { it.without("fileId") }
    }

    api.get("location-contracts/{id}/url") { req ->
        req.staff()
        val contract = store.contracts.need(req.param("id"), "Pogodba")
        jsonOf("url" to store.fileUrl(req.base, contract.str("fileId")!!))
    }

    api.get("media-packs") { req ->
        req.staff()
        store.mediaPacks.all()
    }

    api.get("kiosk-flows") { req ->
        req.staff()
        store.kioskFlows.all().map { store.flowTemplateJson(it) }
    }

    api.get("kiosk-flows/{id}/revisions") { req ->
        req.staff()
        val template = store.kioskFlows.need(req.param("id"), "Tok")
        store.kioskFlowRevisions.all().filter { it.str("templateId") == template.str("id") }.sortedByDescending { it.int("revision") }
    }
}

// Stand-in for the real backend (it can't be had here): the machines — boxes (lock screen, kiosk
// keep-alive, coin acceptor commands), programs, photo printers, booth and surveillance cameras and
// Shelly plugs. Commands only change the in-memory records; no machine is reached.
package uk.belrira.stubs

import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.serialization.json.JsonObject

/** Whether the location's weekly schedule has it open now (a location without one is always open). */
internal fun StubStore.isOperatingNow(location: JsonObject): Boolean {
    val schedule = location.obj("operatingSchedule") ?: return true
    if (schedule.bool("enabled") != true) return true
    val now = ZonedDateTime.now(runCatching { ZoneId.of(schedule.str("timezone")) }.getOrDefault(zone))
    val day = schedule.objs("days").getOrNull(now.dayOfWeek.value - 1) ?: return false
    if (day.bool("enabled") != true) return false
    val open = runCatching { LocalTime.parse(day.str("open")) }.getOrNull() ?: return false
    val close = runCatching { LocalTime.parse(day.str("close")) }.getOrNull() ?: return false
    val time = now.toLocalTime()
    return !time.isBefore(open) && time.isBefore(close)
}

/** A box as BoxDTO. */
internal fun StubStore.boxJson(box: JsonObject): JsonObject {
    val location = locations[box.str("locationId")]
    return box.with(
        "tenantId" to tenantId,
        "locationName" to location?.str("name"),
        "outsideOperatingHours" to location?.let { !isOperatingNow(it) },
    )
}

internal fun StubStore.coinAcceptorJson(row: JsonObject): JsonObject =
    row.with("totalCents" to row.objs("tubes").sumOf { it.int("tubeValueCents") ?: 0 })

internal fun StubStore.printerReportJson(report: JsonObject): JsonObject {
    val computer = computers[report.str("computerId")]
    val box = boxes[computer?.str("physicalBoxId")]
    return report.with(
        "tenantId" to tenantId, "machineName" to computer?.str("machineName"), "physicalBoxId" to box?.str("id"),
        "locationId" to box?.str("locationId"), "online" to (box?.bool("online") == true),
        "updatedAt" to report.str("reportedAt"),
    )
}

internal fun deviceRoutes(api: Router, store: StubStore) {
    // The app addresses the booth computer as a box too (the site's computerBoxId); its state lives on its physical box.
    fun boxFor(req: StubRequest) = store.computers[req.param("boxId")]?.str("physicalBoxId")?.let { store.boxes[it] }
        ?: store.boxes.need(req.param("boxId"), "Box")

    api.get("boxes") { req ->
        req.staff()
        store.boxes.all().map { store.boxJson(it) }
    }

    api.get("boxes/{boxId}") { req ->
        req.staff()
        store.boxJson(boxFor(req))
    }

    api.post("boxes/{boxId}/lock-screen") { req ->
        req.staff()
        val id = boxFor(req).str("id")!!
        val locked = req.json().bool("locked") ?: throw HttpError(400, "Manjka polje locked.")
        store.boxJson(store.boxes.update(id) { it.with("lockScreenOn" to locked, "lockReason" to if (locked) "manual" else null) })
    }

    api.post("boxes/{boxId}/kiosk-keep-alive") { req ->
        req.staff()
        val id = boxFor(req).str("id")!!
        val enabled = req.json().bool("enabled") ?: throw HttpError(400, "Manjka polje enabled.")
        store.boxJson(store.boxes.update(id) { it.with("kioskKeepAlive" to enabled) })
    }

    // "fill-start" / "fill-stop" switch the fill mode; any other action empties the tubes.
    api.post("boxes/{boxId}/coin-acceptor/command") { req ->
        req.staff()
        val box = boxFor(req)
        val action = req.json().need("action")
        val acceptor = store.coinAcceptors.all().firstOrNull { it.str("boxId") == box.str("id") }
            ?: throw HttpError(404, "Box nima zbiralnika kovancev.")
        if (box.bool("online") != true) throw HttpError(409, "Box ni povezan.")
        val now = store.now().toString()
        val updated = store.coinAcceptors.update(acceptor.str("id")!!) {
            when (action) {
                "fill-start" -> it.with("filling" to true, "reportedAt" to now)
                "fill-stop" -> it.with("filling" to false, "reportedAt" to now)
                else -> it.with("filling" to false, "reportedAt" to now,
                    "tubes" to it.objs("tubes").map { t -> t.with("tubeCount" to 0, "tubeValueCents" to 0) })
            }
        }
        jsonOf("ok" to true, "action" to action, "coinAcceptor" to store.coinAcceptorJson(updated))
    }

    api.get("coin-acceptors") { req ->
        req.staff()
        val locationId = req.query["locationId"]
        store.coinAcceptors.all().filter { locationId == null || it.str("locationId") == locationId }.map { store.coinAcceptorJson(it) }
    }

    api.get("booth-cameras") { req ->
        req.staff()
        store.boothCameras.all()
    }

    api.get("programs") { req ->
        req.staff()
        store.programs.all().map { program ->
            val computer = store.computers[program.str("boxId")]
            val box = store.boxes[computer?.str("physicalBoxId")]
            val online = box?.bool("online") == true
            program.without("id").with(
                "computerName" to computer?.str("machineName").orEmpty(), "online" to online, "managerOnline" to online,
                "kioskKeepAlive" to box?.bool("kioskKeepAlive"), "physicalBoxId" to box?.str("id"),
                "physicalBoxSerial" to box?.str("serialNumber"), "physicalBoxModel" to box?.str("modelName"),
                "locationId" to box?.str("locationId"), "locationName" to store.locationName(box?.str("locationId")),
            )
        }
    }

    api.patch("shelly-devices/{id}") { req ->
        req.staff()
        val id = store.shellyDevices.need(req.param("id"), "Naprava").str("id")!!
        val label = req.json().str("buttonLabel")?.trim()?.ifEmpty { null }
        store.shellyDevices.update(id) { it.with("buttonLabel" to label) }
    }

    api.post("shelly-devices/{id}/set-relay") { req ->
        req.staff()
        val device = store.shellyDevices.need(req.param("id"), "Naprava")
        val on = req.json().bool("on") ?: throw HttpError(400, "Manjka polje on.")
        if (device.bool("mqttOnline") != true) throw HttpError(409, "Naprava ni povezana.")
        store.shellyDevices.update(device.str("id")!!) { it.with("relayOn" to on) }
        jsonOf("id" to device.str("id"))
    }

    api.get("photo-printers") { req ->
        req.staff()
        store.printers.all().map { store.printerReportJson(it) }
    }

    api.get("surveillance-cameras") { req ->
        req.staff()
        store.surveillanceCameras.all().map { camera ->
            val locationId = camera.str("locationId")
            camera.with(
                "tenantId" to store.tenantId, "locationName" to store.locationName(locationId),
                "locationOnline" to (store.boxAt(locationId)?.bool("online") == true),
                "lastSnapshotUrl" to "${req.base}/photos/snapshot-${camera.str("id")}.png",
            )
        }
    }
}

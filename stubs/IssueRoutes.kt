// Stand-in for the real backend (it can't be had here): issues — the open problems worked out from the
// store (offline boxes, kiosk live errors, printers low on paper, unacknowledged cloud notices).
package uk.belrira.stubs

import kotlinx.serialization.json.JsonObject

private fun issueCountLabel(count: Int): String = when (count % 100) {
    1 -> "$count težava"
    2 -> "$count težavi"
    3, 4 -> "$count težave"
    else -> "$count težav"
}

internal fun StubStore.issueRows(): List<JsonObject> {
    val rows = mutableListOf<JsonObject>()
    for (box in boxes.all()) {
        val locationId = box.str("locationId") ?: continue
        val base = arrayOf("locationId" to locationId, "locationName" to locationName(locationId),
            "boxId" to box.str("id"), "boxSerial" to box.str("serialNumber"))
        if (box.bool("online") != true) {
            rows += jsonOf("key" to "box-offline:${box.str("id")}", "source" to "box", "severity" to "critical", "kind" to "box_offline",
                "title" to "Box ni povezan", "message" to "${locationName(locationId)}: box ${box.str("serialNumber")} ni povezan.",
                *base, "since" to box.str("lastSeenAt"), "endsBy" to "auto")
            continue
        }
        for (error in box.objs("liveErrors")) {
            rows += jsonOf("key" to "live:${box.str("id")}:${error.str("id")}", "source" to "kiosk", "severity" to "warning",
                "kind" to error.str("kind"), "title" to error.str("title"), "message" to error.str("message"), *base,
                "since" to error.str("since"), "endsBy" to "auto")
        }
    }
    for (report in printers.all().map { printerReportJson(it) }) {
        val locationId = report.str("locationId") ?: continue
        if (report.bool("online") != true) continue
        report.objs("printers").forEachIndexed { i, printer ->
            val remain = printer.int("mediaRemain") ?: return@forEachIndexed
            if (remain >= 50) return@forEachIndexed
            val box = boxes[report.str("physicalBoxId")]
            rows += jsonOf("key" to "printer-media:${report.str("id")}:$i", "source" to "box", "severity" to "warning",
                "kind" to "printer_media_low", "title" to "Tiskalnik ${printer.str("model")}: malo papirja",
                "message" to "${locationName(locationId)}: še $remain listov.", "locationId" to locationId,
                "locationName" to locationName(locationId), "boxId" to box?.str("id"), "boxSerial" to box?.str("serialNumber"),
                "since" to report.str("reportedAt"), "endsBy" to "auto")
        }
    }
    for (notice in notifications.all().filter { it.str("resolvedAt") == null }) {
        rows += jsonOf("key" to "notification:${notice.str("id")}", "source" to "cloud", "severity" to notice.str("severity"),
            "kind" to notice.str("kind"), "title" to notice.str("title"), "message" to notice.str("message"),
            "since" to notice.str("createdAt"), "endsBy" to "ack", "notificationId" to notice.str("id"))
    }
    return rows
}

/** The issues answer (GET issues and the "issues:updated" event) for these rows. */
internal fun StubStore.issuesResponse(rows: List<JsonObject>): JsonObject {
    val critical = rows.count { it.str("severity") == "critical" }
    val warning = rows.count { it.str("severity") == "warning" }
    val summary = jsonOf(
        "count" to rows.size, "criticalCount" to critical, "warningCount" to warning,
        "machineCount" to rows.mapNotNull { it.str("boxId") }.distinct().size,
        "title" to if (rows.isEmpty()) "Vse deluje" else issueCountLabel(rows.size),
        "message" to rows.firstOrNull()?.str("title"),
        "severity" to when { critical > 0 -> "critical"; warning > 0 -> "warning"; else -> "info" },
    )
    return jsonOf("rows" to rows, "summary" to summary, "computedAt" to now().toString())
}

internal fun issueRoutes(api: Router, store: StubStore) {
    // A location manager sees the issues of their own location only (the app refetches on "issues:updated").
    api.get("issues") { req ->
        val user = req.staff()
        store.issuesResponse(store.issueRows().filter { user.str("role") != "location_manager" || it.str("locationId") == user.str("locationId") })
    }

    api.post("issues/{key}/acknowledge") { req ->
        req.staff()
        val key = req.param("key")
        val row = store.issueRows().firstOrNull { it.str("key") == key } ?: throw HttpError(404, "Težava ne obstaja več.")
        val noticeId = row.str("notificationId")
        if (row.str("endsBy") != "ack" || noticeId == null) throw HttpError(409, "Ta težava se zaključi sama.")
        store.notifications.update(noticeId) { it.with("resolvedAt" to store.now().toString()) }
        store.emit("issues:updated", store.issuesResponse(store.issueRows()))
        jsonOf("ok" to true)
    }
}

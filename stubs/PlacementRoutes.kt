// Stand-in for the real backend (it can't be had here): placements/* — placements with their dates,
// box conflicts and files, the upcoming list, operating history, team days, location sections and plans.
package uk.belrira.stubs

import java.time.LocalDate
import kotlinx.serialization.json.JsonObject

private val placementStatuses = listOf("planned", "confirmed", "installed", "removed", "cancelled")
private val dateKeys = listOf("setupFrom", "setupTo", "operatingFrom", "operatingTo", "teardownFrom", "teardownTo")
private val inputKeys = setOf(
    "name", "city", "address", "country", "contactName", "contactPhone", "contactEmail", "locationId", "arrangedByUserId",
    "arrangedByName", "shares", "contractKind", "contractStatus", "fixedMonthlyEurCents", "contractNote", "designName", "boxId",
    "status", "notes",
) + dateKeys

private fun JsonObject.isActivePlacement() = str("status") != "cancelled" && str("status") != "removed"

internal fun StubStore.placementJson(p: JsonObject): JsonObject {
    val box = boxes[p.str("boxId")]
    val conflicts = if (box == null || !p.isActivePlacement()) emptyList() else placements.all().filter { other ->
        other.str("id") != p.str("id") && other.isActivePlacement() && other.str("boxId") == box.str("id") &&
            other.str("setupFrom")!! <= p.str("teardownTo")!! && p.str("setupFrom")!! <= other.str("teardownTo")!!
    }.map { jsonOf("placementId" to it.str("id"), "name" to it.str("name"), "setupFrom" to it.str("setupFrom"), "teardownTo" to it.str("teardownTo")) }
    val warnings = mutableListOf<JsonObject>()
    if (box == null && p.str("status") in listOf("confirmed", "installed")) {
        warnings += jsonOf("kind" to "no_box", "message" to "Box še ni izbran.")
    }
    if (p.objs("shares").sumOf { it.dbl("percent") ?: 0.0 } > 100.0) {
        warnings += jsonOf("kind" to "shares_over_100", "message" to "Deleži skupaj presegajo 100 %.")
    }
    return p.with(
        "locationName" to locationName(p.str("locationId")),
        "arrangedByName" to (p.str("arrangedByName") ?: userName(p.str("arrangedByUserId"))),
        "boxSerialNumber" to box?.str("serialNumber"), "boxModelName" to box?.str("modelName"),
        "createdByName" to userName(p.str("createdByUserId")),
        "conflicts" to conflicts, "warnings" to warnings,
    )
}

/** The same checks as the app's PlacementDay.validate, plus the required fields. */
private fun StubStore.checkPlacement(p: JsonObject) {
    val errors = mutableListOf<String>()
    if (p.str("name").isNullOrBlank()) errors += "Vpišite ime."
    if (p.str("country").isNullOrBlank()) errors += "Izberite državo."
    if (p.str("status") !in placementStatuses) errors += "Neznano stanje: ${p.str("status")}"
    p.str("locationId")?.let { if (locations[it] == null) errors += "Lokacija ne obstaja." }
    p.str("boxId")?.let { if (boxes[it] == null) errors += "Box ne obstaja." }
    val d = dateKeys.map { key -> p.str(key)?.takeIf { runCatching { LocalDate.parse(it) }.isSuccess } }
    if (d.any { it == null }) errors += "Vseh šest datumov mora biti veljavnih (YYYY-MM-DD)."
    else if (d.zipWithNext().any { (a, b) -> a!! > b!! }) errors += "Datumi si morajo slediti: postavitev, obratovanje, razstavitev."
    if (errors.isNotEmpty()) throw HttpError(400, errors.joinToString(" "))
}

private fun StubStore.teamDayJson(row: JsonObject) = row.with(
    "locationName" to locationName(row.str("locationId")).orEmpty(),
    "createdByName" to userName(row.str("createdByUserId")),
    "locked" to (row.str("day")!! < today().toString()),
)

/** A run of days with sales, where gaps of up to [maxGap] days still count as one period. */
private fun salesPeriods(days: Map<LocalDate, Int>, maxGap: Long): List<JsonObject> {
    val periods = mutableListOf<JsonObject>()
    var start: LocalDate? = null
    var end: LocalDate? = null
    var salesDays = 0
    var count = 0
    fun close() {
        if (start != null) periods += jsonOf("from" to start.toString(), "to" to end.toString(), "salesDays" to salesDays, "transactions" to count)
    }
    for ((day, n) in days.toSortedMap()) {
        if (end == null || day.isAfter(end!!.plusDays(maxGap + 1))) {
            close(); start = day; salesDays = 0; count = 0
        }
        end = day; salesDays++; count += n
    }
    close()
    return periods
}

internal fun placementRoutes(api: Router, store: StubStore) {
    api.get("placements") { req ->
        req.staff()
        store.placements.all().map { store.placementJson(it) }
    }

    api.post("placements") { req ->
        val user = req.staff()
        val now = store.now().toString()
        val row = JsonObject(req.json().filterKeys { it in inputKeys })
            .let { it.with("status" to (it.str("status") ?: "planned"), "createdByUserId" to user.str("id"), "createdAt" to now, "updatedAt" to now) }
        store.checkPlacement(row)
        store.placementJson(store.placements.add(row))
    }

    // Takes a full PlacementInput or a part of it (e.g. {status}).
    api.patch("placements/{id}") { req ->
        req.staff()
        val id = store.placements.need(req.param("id"), "Postavitev").str("id")!!
        val changed = store.placements.need(id, "Postavitev").merge(JsonObject(req.json().filterKeys { it in inputKeys }))
            .with("updatedAt" to store.now().toString())
        store.checkPlacement(changed)
        store.placementJson(store.placements.update(id) { changed })
    }

    api.post("placements/{id}/cancel") { req ->
        req.staff()
        val id = store.placements.need(req.param("id"), "Postavitev").str("id")!!
        val reason = req.json().str("reason")
        store.placementJson(store.placements.update(id) {
            it.with("status" to "cancelled", "cancelReason" to reason, "updatedAt" to store.now().toString())
        })
    }

    api.get("placements/upcoming") { req ->
        req.staff()
        val today = store.today().toString()
        val until = store.today().plusDays((req.query["days"]?.toLongOrNull() ?: 14)).toString()
        val active = store.placements.all().filter { it.isActivePlacement() }
        jsonOf(
            "setups" to active.filter { it.str("setupTo")!! >= today && it.str("setupFrom")!! <= until }
                .sortedBy { it.str("setupFrom") }.map { store.placementJson(it) },
            "teardowns" to active.filter { it.str("teardownTo")!! >= today && it.str("teardownFrom")!! <= until }
                .sortedBy { it.str("teardownFrom") }.map { store.placementJson(it) },
        )
    }

    api.get("placements/operating-history") { req ->
        req.staff()
        val today = store.today()
        val throughYear = req.query["throughYear"]?.toIntOrNull() ?: (today.year + 1)
        val maxGap = 7L
        val rows = store.locations.all().mapNotNull { location ->
            val id = location.str("id")!!
            val salesDays = store.transactions.filter { it.locationId == id && it.status == "approved" }
                .groupingBy { store.day(it.createdAt) }.eachCount()
            val planned = store.placements.all().filter { it.str("locationId") == id && it.isActivePlacement() }
            if (salesDays.isEmpty() && planned.isEmpty()) return@mapNotNull null
            val sales = salesPeriods(salesDays, maxGap)
            // Planned operating spans keep the forecast off seasons already planned.
            val plannedSpans = planned.map { jsonOf("from" to it.str("operatingFrom"), "to" to it.str("operatingTo")) }
            val last = sales.lastOrNull()
            val open = last != null && !LocalDate.parse(last.str("to")).isBefore(today.minusDays(maxGap))
            // Forecast: an open year-round location goes on; a seasonal one repeats last year's seasons.
            val forecast = mutableListOf<JsonObject>()
            val yearRound = sales.any { LocalDate.parse(it.str("from")).plusDays(299) <= LocalDate.parse(it.str("to")) }
            if (open && yearRound) {
                forecast += jsonOf("kind" to "operate", "from" to today.plusDays(1).toString(), "to" to LocalDate.of(throughYear, 12, 31).toString(),
                    "sourceYears" to emptyList<Int>(), "confidence" to "medium", "continuation" to true)
            } else if (!yearRound) {
                for (year in today.year..throughYear) {
                    val source = sales.filter { LocalDate.parse(it.str("from")).year < year }.maxOfOrNull { LocalDate.parse(it.str("from")).year } ?: continue
                    for (p in sales.filter { LocalDate.parse(it.str("from")).year == source }) {
                        val from = LocalDate.parse(p.str("from")).plusYears((year - source).toLong())
                        val to = LocalDate.parse(p.str("to")).plusYears((year - source).toLong())
                        if (to.isBefore(today)) continue
                        val taken = (sales + plannedSpans).any { LocalDate.parse(it.str("from")) <= to && from <= LocalDate.parse(it.str("to")) }
                        if (taken) continue
                        val repeated = sales.count { LocalDate.parse(it.str("from")).let { f -> f.year < year && f.dayOfYear in (from.dayOfYear - 30)..(from.dayOfYear + 30) } }
                        forecast += jsonOf("kind" to "operate", "from" to from.toString(), "to" to to.toString(), "sourceYears" to listOf(source),
                            "confidence" to if (repeated >= 2) "medium" else "low", "continuation" to false)
                    }
                }
            }
            jsonOf("locationId" to id, "locationName" to location.str("name"), "salesPeriods" to sales,
                // The location's periods are its operating history: the runs of days with sales.
                "periods" to sales,
                "open" to open, "forecast" to forecast)
        }
        jsonOf("today" to today.toString(), "throughYear" to throughYear, "maxGapDays" to maxGap,
            "generatedAt" to store.now().toString(), "locations" to rows)
    }

    api.get("placements/team-days") { req ->
        req.staff()
        val from = req.query["from"] ?: "0000-01-01"
        val to = req.query["to"] ?: "9999-12-31"
        store.teamDays.all().filter { it.str("day")!! in from..to }.sortedBy { it.str("day") }.map { store.teamDayJson(it) }
    }

    // One label per team, location and day (the app's task × team grid): setting it again changes that team's task.
    api.put("placements/team-days") { req ->
        val user = req.staff()
        val body = req.json()
        val locationId = store.locations.need(body.need("locationId"), "Lokacija").str("id")!!
        val day = body.need("day").also { if (runCatching { LocalDate.parse(it) }.isFailure) throw HttpError(400, "Neveljaven datum: $it") }
        val task = body.need("task").also { if (it !in listOf("setup", "teardown", "backdrop", "service")) throw HttpError(400, "Neznano opravilo: $it") }
        val team = body.need("team").also { if (it !in listOf("A", "B")) throw HttpError(400, "Neznana ekipa: $it") }
        val existing = store.teamDays.all().firstOrNull { it.str("locationId") == locationId && it.str("day") == day && it.str("team") == team }
        val row = if (existing != null) store.teamDays.update(existing.str("id")!!) { it.with("task" to task) }
        else store.teamDays.add(jsonOf("locationId" to locationId, "day" to day, "task" to task, "team" to team,
            "createdByUserId" to user.str("id"), "createdAt" to store.now().toString(), "lockedByName" to null))
        store.teamDayJson(row)
    }

    api.delete("placements/team-days/{id}") { req ->
        req.staff()
        val id = store.teamDays.need(req.param("id"), "Dan ekipe").str("id")!!
        store.teamDays.remove(id)
        jsonOf("id" to id)
    }

    api.get("placements/location-sections") { req ->
        req.staff()
        jsonOf(*store.locationSections.map { (k, v) -> k to v }.toTypedArray())
    }

    api.put("placements/location-sections/{locationId}") { req ->
        req.staff()
        val locationId = store.locations.need(req.param("locationId"), "Lokacija").str("id")!!
        val section = req.json().str("section")
        if (section == null) store.locationSections.remove(locationId)
        else {
            if (section !in listOf("setup", "teardown", "backdrop", "unchanged", "closed")) throw HttpError(400, "Neznan razdelek: $section")
            store.locationSections[locationId] = section
        }
        jsonOf("locationId" to locationId, "section" to section)
    }

    // A location's plan: the operating spans of its active placements that reach into [from, to].
    api.get("placements/plans") { req ->
        req.staff()
        val from = req.query["from"] ?: "0000-01-01"
        val to = req.query["to"] ?: "9999-12-31"
        store.placements.all().filter { it.isActivePlacement() && it.str("locationId") != null &&
            it.str("operatingFrom")!! <= to && from <= it.str("operatingTo")!! }.map { p ->
            jsonOf("id" to "plan-${p.str("id")}", "locationId" to p.str("locationId"), "locationName" to store.locationName(p.str("locationId")).orEmpty(),
                "kind" to "operate", "from" to p.str("operatingFrom"), "to" to p.str("operatingTo"), "boxId" to p.str("boxId"),
                "boxSerialNumber" to store.boxes[p.str("boxId")]?.str("serialNumber"), "createdByName" to store.userName(p.str("createdByUserId")),
                "createdAt" to p.str("createdAt"))
        }
    }

    api.get("placements/{id}/files") { req ->
        req.staff()
        val id = store.placements.need(req.param("id"), "Postavitev").str("id")
        store.placementFiles.all().filter { it.str("placementId") == id }.sortedByDescending { it.str("createdAt") }.map { it.without("fileId") }
    }

    api.post("placements/{id}/files") { req ->
        val user = req.staff()
        val id = store.placements.need(req.param("id"), "Postavitev").str("id")
        val part = req.files().firstOrNull { it.name == "file" } ?: throw HttpError(400, "Manjka datoteka (polje file).")
        val file = store.saveFile(part.fileName!!.ifBlank { "datoteka" }, part.contentType, part.bytes)
        store.placementFiles.add(jsonOf("placementId" to id, "fileId" to file.id, "fileName" to file.fileName,
            "contentType" to file.contentType, "sizeBytes" to file.bytes.size, "note" to req.field("note"),
            "uploadedByName" to user.str("name"), "createdAt" to store.now().toString())).without("fileId")
    }

    api.get("placements/files/{fileId}/url") { req ->
        req.staff()
        val row = store.placementFiles.need(req.param("fileId"), "Datoteka")
        jsonOf("url" to store.fileUrl(req.base, row.str("fileId")!!))
    }
}

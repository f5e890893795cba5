// Stand-in for the real backend (it can't be had here): the demo records the in-memory store starts
// with, and a generated (seeded, repeatable) two-year history of booth sessions and payments.
package uk.belrira.stubs

import java.time.LocalDate
import java.time.LocalTime
import java.time.Month
import kotlin.random.Random

/** The seeded accounts: email to password. */
val seededAccounts: Map<String, String> = linkedMapOf(
    "admin@belrira.test" to "admin123",
    "ana@belrira.test" to "ana12345",
    "bor@belrira.test" to "bor12345",
    "kupec@belrira.test" to "kupec123",
    "nejc@belrira.test" to "nejc1234",
)

private fun schedule(open: String = "09:00", close: String = "21:00") = jsonOf(
    "enabled" to true,
    "timezone" to "Europe/Ljubljana",
    "days" to List(7) { jsonOf("enabled" to true, "open" to open, "close" to close) },
)

internal fun StubStore.seed() {
    val now = now()
    val created = now.minusSeconds(800L * 86_400).toString()

    fun user(name: String, email: String, role: String, status: String = "active", phone: String? = null): String {
        val row = users.add(jsonOf("email" to email, "name" to name, "role" to role, "status" to status, "createdAt" to created, "phone" to phone, "locationId" to null))
        passwords[row.str("id")!!] = seededAccounts.getValue(email)
        return row.str("id")!!
    }
    val admin = user("Maja Novak", "admin@belrira.test", "admin", phone = "+386 40 111 222")
    val ana = user("Ana Kovač", "ana@belrira.test", "location_manager")
    val bor = user("Bor Zupan", "bor@belrira.test", "caretaker")
    val customer = user("Eva Horvat", "kupec@belrira.test", "customer", phone = "+386 41 333 444")
    user("Nejc Potočnik", "nejc@belrira.test", "location_manager", status = "pending")
    users.update(customer) { it.with("street" to "Celovška cesta", "houseNumber" to "12", "zipCode" to "1000", "city" to "Ljubljana", "country" to "SL") }

    val summer = mediaPacks.add(jsonOf("name" to "Poletje")).str("id")!!
    mediaPacks.add(jsonOf("name" to "Poletje – morje", "parentId" to summer))
    val winter = mediaPacks.add(jsonOf("name" to "Zima")).str("id")!!

    val flow = kioskFlows.add(jsonOf("name" to "Standardni tok")).str("id")!!
    kioskFlowRevisions.add(jsonOf("templateId" to flow, "revision" to 1))
    val flowRev2 = kioskFlowRevisions.add(jsonOf("templateId" to flow, "revision" to 2)).str("id")!!
    val quick = kioskFlows.add(jsonOf("name" to "Hitri tok")).str("id")!!
    kioskFlowRevisions.add(jsonOf("templateId" to quick, "revision" to 1))

    class Site(val name: String, val country: String, val currency: String, val lat: Double, val lon: Double, val address: String,
               val oldPrice: String, val newPrice: String, val priceChangeDaysAgo: Long, val online: Boolean)
    val sites = listOf(
        Site("Opatija", "HR", "EUR", 45.3376, 14.3052, "Šetalište Maršala Tita 1, Opatija", "2,5", "3", 300, true),
        Site("Ljubljana BTC", "SL", "EUR", 46.0660, 14.5430, "Šmartinska cesta 152, Ljubljana", "2,5", "3", 120, true),
        Site("Beograd Ušće", "RS", "RSD", 44.8156, 20.4372, "Bulevar Mihajla Pupina 4, Beograd", "250", "300", 60, false),
    )
    val locationIds = mutableListOf<String>()
    sites.forEachIndexed { i, site ->
        val n = i + 1
        val loc = locations.add(jsonOf(
            "name" to site.name, "isActive" to true, "country" to site.country, "currency" to site.currency,
            "reportEmail" to "porocila+$n@belrira.test", "qrCodeKey" to "qr-$n", "templateKey" to "template-$n",
            "mediaPackId" to if (site.country == "RS") winter else summer, "legacyBoxLocationId" to 100 + n,
            "createdAt" to created, "updatedAt" to created,
            "locationManagerUserId" to ana, "caretakerUserId" to bor, "backgroundVideoKey" to null,
            "photoPrice" to site.newPrice, "maxPrints" to 50, "languages" to listOf("sl", "en", if (site.country == "RS") "sr" else "hr"),
            "printRoutingMode" to "balance", "screenRatioId" to "1080x1920", "printHighQuality" to false,
            "cameraSettings" to mapOf("iso" to 400, "aperture" to 56),
            "fiscalEnabled" to (site.country != "RS"), "fiscalApiKey" to null, "fiscalTestMode" to true, "fiscalTaxRate" to 22.0,
            "fiscalDeviceId" to null, "fiscalItemId" to null, "fiscalIoaNumber" to null, "fiscalQrText" to null,
            "operatingSchedule" to schedule(), "hasSurveillanceCamera" to (n != 3), "kind" to if (site.name == "Opatija") "seasonal" else "year_round",
            "backdropChangeNeeded" to (n == 2), "address" to site.address, "latitude" to site.lat, "longitude" to site.lon,
        ))
        val locationId = loc.str("id")!!
        locationIds += locationId
        val serial = "${1000 + n}.${n + 6}"
        val box = boxes.add(jsonOf(
            "serialNumber" to serial, "modelName" to "Belrira Box M2", "online" to site.online,
            "lastSeenAt" to now.minusSeconds(if (site.online) 30L else 3 * 3600L).toString(),
            "kioskKeepAlive" to true, "lockScreenOn" to false, "lockReason" to null,
            "liveErrors" to if (n == 2) listOf(jsonOf("id" to "printer-paper", "kind" to "printer_media_low", "title" to "Malo papirja",
                "message" to "V tiskalniku je še 40 listov.", "since" to now.minusSeconds(5400).toString())) else emptyList<Any>(),
            "locationId" to locationId, "hasCoinAcceptor" to (n != 3),
        ))
        val boxId = box.str("id")!!
        val pc = computers.add(jsonOf("machineName" to "BOOTH-${site.name.uppercase().replace(' ', '-')}", "physicalBoxId" to boxId)).str("id")!!
        for ((program, version) in listOf("kiosk" to "4.2.1", "manager" to "1.9.0", "printer-agent" to "2.3.4")) {
            programs.add(jsonOf("program" to program, "boxId" to pc, "currentVersion" to version, "installed" to true))
        }
        printers.add(jsonOf(
            "computerId" to pc,
            "printers" to listOf(
                jsonOf("family" to "dnp", "model" to "DS-RX1HS", "installedName" to "DNP-1", "reachable" to site.online,
                    "mediaRemain" to if (n == 2) 40 else 520, "mediaCapacity" to 700, "mediaLabel" to "10x15"),
                jsonOf("family" to "mitsubishi", "model" to "CP-D90DW", "installedName" to "MITSU-1", "reachable" to site.online,
                    "mediaRemain" to 310, "mediaCapacity" to 850, "mediaLabel" to "10x15"),
            ),
            "reportedAt" to now.minusSeconds(60).toString(),
        ))
        boothCameras.add(jsonOf(
            "cameraModel" to "Canon EOS 2000D", "cameraSerial" to "0${31_000_000 + n * 1111}", "photoCount" to 12_000 * n,
            "physicalBoxId" to boxId, "locationId" to locationId, "tempStatus" to 0,
            "settings" to jsonOf("aeMode" to 3, "aeModeLabel" to "Manual", "reportedAt" to now.minusSeconds(600).toString(), "properties" to listOf(
                jsonOf("id" to "iso", "label" to "ISO", "current" to 400, "currentLabel" to "400", "writable" to true, "group" to "exposure",
                    "options" to listOf(jsonOf("value" to 200, "label" to "200"), jsonOf("value" to 400, "label" to "400"), jsonOf("value" to 800, "label" to "800"))),
                jsonOf("id" to "whiteBalance", "label" to "Beli balans", "current" to 1, "currentLabel" to "Dnevna svetloba", "writable" to true, "group" to "image",
                    "options" to listOf(jsonOf("value" to 0, "label" to "Samodejno"), jsonOf("value" to 1, "label" to "Dnevna svetloba"))),
            )),
            "settingsAt" to now.minusSeconds(600).toString(), "lastSeenAt" to now.minusSeconds(if (site.online) 20L else 3 * 3600L).toString(),
        ))
        if (n != 3) {
            surveillanceCameras.add(jsonOf(
                "macAddress" to "a4:cf:12:00:00:0$n", "locationId" to locationId, "lastSeenIp" to "192.0.2.${20 + n}",
                "lastSeenMachineName" to "BOOTH-$n", "streamPath" to "/cam$n/stream", "lastSnapshotAt" to now.minusSeconds(120).toString(),
            ))
        }
        listOf("Tv" to true, "Printer" to true, "Light outside" to false).forEachIndexed { k, (label, on) ->
            shellyDevices.add(jsonOf("macAddress" to "e8db84a1b2${n}$k", "displayName" to "shelly-$n$k", "buttonLabel" to label,
                "boxId" to boxId, "relayOn" to on, "mqttOnline" to site.online))
        }
        if (n != 3) {
            coinAcceptors.add(jsonOf(
                "boxId" to boxId, "locationId" to locationId, "filling" to false, "reportedAt" to now.minusSeconds(300).toString(),
                "tubes" to listOf(10 to 40, 20 to 35, 50 to 22, 100 to 18).mapIndexed { t, (value, count) ->
                    jsonOf("type" to t, "valueCents" to value, "tubeCount" to count, "tubeValueCents" to value * count)
                },
            ))
        }
        wifi[locationId] = listOf(jsonOf("ssid" to "Belrira-${n}", "password" to "geslo-${n}23456", "priority" to 1, "note" to "Glavno omrežje"))
        locationFlows[locationId] = jsonOf("templateId" to flow, "revisionId" to flowRev2)
        flowApplyStatuses.add(jsonOf("computerBoxId" to pc, "desiredRevisionId" to flowRev2,
            "appliedRevisionId" to if (site.online) flowRev2 else null, "status" to if (site.online) "applied" else null,
            "reportedAt" to if (site.online) now.minusSeconds(3600).toString() else null))
        priceChanges.add(jsonOf("locationId" to locationId, "changedAt" to now.minusSeconds(site.priceChangeDaysAgo * 86_400).toString(),
            "previousPrice" to site.oldPrice, "newPrice" to site.newPrice, "currency" to site.currency, "source" to "admin",
            "changedByName" to "Maja Novak"))
        val contract = saveFile("pogodba-${n}.pdf", "application/pdf", tinyPdf("Pogodba – ${site.name}"))
        contracts.add(jsonOf("locationId" to locationId, "fileId" to contract.id, "fileName" to contract.fileName,
            "contentType" to contract.contentType, "sizeBytes" to contract.bytes.size, "note" to "Podpisana pogodba",
            "uploadedByName" to "Maja Novak", "createdAt" to created))
    }
    users.update(ana) { it.with("locationId" to locationIds[1]) }
    users.update(bor) { it.with("locationId" to locationIds[0]) }
    // A closed location without a box, and a spare box in the warehouse.
    locations.add(jsonOf("name" to "Koper", "isActive" to false, "country" to "SL", "currency" to "EUR", "createdAt" to created,
        "updatedAt" to created, "photoPrice" to "3", "maxPrints" to 50, "address" to "Pristaniška ulica 3, Koper"))
    boxes.add(jsonOf("serialNumber" to "1004.9", "modelName" to "Belrira Box M2", "online" to false, "lastSeenAt" to now.minusSeconds(40L * 86_400).toString(),
        "kioskKeepAlive" to false, "locationId" to null))

    notifications.add(jsonOf("kind" to "generic", "severity" to "warning", "title" to "Račun za gostovanje",
        "message" to "Račun za strežnik zapade v 5 dneh.", "createdAt" to now.minusSeconds(7200).toString(), "resolvedAt" to null))

    generateHistory(locationIds, sites.map { it.oldPrice to it.newPrice }, sites.map { it.priceChangeDaysAgo })

    // Placements: one running all year, one summer season, one planned on the spare box.
    val today = today()
    val year = today.year
    fun plc(name: String, city: String, country: String, locationIndex: Int?, boxId: String?, status: String, from: LocalDate, to: LocalDate) =
        placements.add(jsonOf(
            "name" to name, "city" to city, "address" to null, "country" to country, "contactName" to "Marko Vidmar",
            "contactPhone" to "+386 31 555 666", "contactEmail" to "marko@example.com",
            "locationId" to locationIndex?.let { locationIds[it] }, "arrangedByUserId" to admin, "arrangedByName" to null,
            "shares" to listOf(jsonOf("kind" to "location", "name" to name, "userId" to null, "percent" to 20.0)),
            "contractKind" to "revenue_share", "contractStatus" to "signed", "fixedMonthlyEurCents" to 0, "contractNote" to null,
            "designName" to "Modra obroba", "boxId" to boxId, "status" to status, "notes" to null, "createdByUserId" to admin,
            "createdAt" to created, "updatedAt" to created,
            "setupFrom" to from.minusDays(3).toString(), "setupTo" to from.minusDays(1).toString(),
            "operatingFrom" to from.toString(), "operatingTo" to to.toString(),
            "teardownFrom" to to.plusDays(1).toString(), "teardownTo" to to.plusDays(3).toString(),
        ))
    plc("Ljubljana BTC", "Ljubljana", "SL", 1, boxes.all()[1].str("id"), "installed", LocalDate.of(year - 1, 1, 10), LocalDate.of(year + 1, 1, 9))
    plc("Opatija – poletje $year", "Opatija", "HR", 0, boxes.all()[0].str("id"), "confirmed", LocalDate.of(year, Month.MAY, 1), LocalDate.of(year, Month.SEPTEMBER, 30))
    plc("Sejem Celje", "Celje", "SL", null, boxes.all()[3].str("id"), "planned", today.plusDays(10), today.plusDays(14))
    teamDays.add(jsonOf("locationId" to locationIds[0], "day" to today.plusDays(2).toString(), "task" to "service", "team" to "A",
        "createdByUserId" to admin, "createdAt" to now.toString()))

    printPricing = jsonOf(
        "unitPriceCents" to 150, "vatRateBp" to 2200, "currency" to "EUR", "formatLabel" to "10 × 15 cm",
        "maxPhotosPerOrder" to 50, "maxCopiesPerPhoto" to 10, "cardPaymentEnabled" to true,
        "tiers" to listOf(
            jsonOf("id" to "tier-small", "minPrints" to 1, "maxPrints" to 20, "priceCents" to 390),
            jsonOf("id" to "tier-medium", "minPrints" to 21, "maxPrints" to 100, "priceCents" to 590),
            jsonOf("id" to "tier-large", "minPrints" to 101, "maxPrints" to null, "priceCents" to 0),
        ),
    )

    // Chat: a direct conversation and a group, with a few messages.
    fun message(conversationId: String, senderId: String, body: String, minutesAgo: Long) = chatMessages.add(jsonOf(
        "conversationId" to conversationId, "senderId" to senderId, "kind" to "text", "body" to body, "attachments" to emptyList<Any>(),
        "replyToId" to null, "reactions" to emptyList<Any>(), "createdAt" to now.minusSeconds(minutesAgo * 60).toString()))
    fun participant(userId: String, readMinutesAgo: Long?) = jsonOf("userId" to userId, "joinedAt" to created,
        "lastReadAt" to readMinutesAgo?.let { now.minusSeconds(it * 60).toString() }, "leftAt" to null)
    val direct = chatConversations.add(jsonOf("kind" to "direct", "title" to null, "createdByUserId" to admin, "createdAt" to created,
        "participants" to listOf(participant(admin, 30), participant(ana, 0)))).str("id")!!
    message(direct, admin, "Živjo Ana, je tiskalnik v BTC že napolnjen?", 45)
    message(direct, ana, "Še ne, jutri zjutraj ga napolni Bor.", 20)
    message(direct, ana, "Bom sporočila, ko bo urejeno.", 19)
    val group = chatConversations.add(jsonOf("kind" to "group", "title" to "Ekipa", "createdByUserId" to admin, "createdAt" to created,
        "participants" to listOf(participant(admin, 0), participant(ana, 0), participant(bor, null)))).str("id")!!
    message(group, admin, "Sestanek v petek ob 9h.", 120)
    message(group, bor, "Pridem.", 90)
    for (c in listOf(direct, group)) {
        chatConversations.update(c) { it.with("lastMessageAt" to chatMessages.all().last { m -> m.str("conversationId") == c }.str("createdAt")) }
    }

    suggestions.add(jsonOf("number" to 1, "authorUserId" to ana, "screen" to "Lokacije", "title" to "Razvrsti lokacije po prometu",
        "body" to "Na seznamu lokacij bi rada videla najbolj prometne na vrhu.", "status" to "open",
        "createdAt" to now.minusSeconds(3 * 86_400).toString(), "updatedAt" to now.minusSeconds(3 * 86_400).toString(), "doneAt" to null))
}

/**
 * Two years of sessions and payments per location, from a fixed random seed. Opatija works only
 * May–September; prices follow each location's price change.
 */
private fun StubStore.generateHistory(locationIds: List<String>, prices: List<Pair<String, String>>, changeDaysAgo: List<Long>) {
    val random = Random(42)
    val today = today()
    val now = now()
    var txNo = 1
    var sessionNo = 1
    locationIds.forEachIndexed { i, locationId ->
        val location = locations[locationId]!!
        val currency = location.str("currency")!!
        val computerId = computerOfBox(boxAt(locationId)?.str("id"))?.str("id")!!
        val changeDay = today.minusDays(changeDaysAgo[i])
        val seasonal = location.str("name") == "Opatija"
        for (back in 730 downTo 0) {
            val day = today.minusDays(back.toLong())
            if (seasonal && day.monthValue !in 5..9) continue
            val price = priceCents(if (day < changeDay) prices[i].first else prices[i].second)
            repeat(random.nextInt(3, 10)) {
                val start = day.atTime(LocalTime.of(random.nextInt(9, 21), random.nextInt(0, 60))).atZone(zone).toInstant()
                if (start.isAfter(now)) return@repeat
                val end = start.plusSeconds(random.nextLong(90, 400))
                val sessionId = "sess-${sessionNo++}"
                var txId: String? = null
                var copies: Int? = null
                var amount: Int? = null
                if (random.nextDouble() < 0.45) {
                    copies = random.nextInt(1, 4)
                    amount = copies * price
                    txId = "tx-${txNo++}"
                    val method = if (random.nextDouble() < 0.6) "card" else "coins"
                    transactions += Tx(txId, locationId, computerId, sessionId, method, "approved", amount, currency, copies, end)
                    if (random.nextDouble() < 0.01) {
                        transactions += Tx("tx-${txNo++}", locationId, computerId, sessionId, method, "refunded", amount, currency, copies, end.plusSeconds(3600))
                    }
                }
                sessions += BoothSession(sessionId, locationId, start, end, listOf("sl", "en", "de", "hr")[random.nextInt(4)],
                    random.nextInt(2, 5), random.nextInt(0, 3), txId, copies, amount)
            }
        }
    }
    transactions.sortBy { it.createdAt }
    sessions.sortBy { it.startedAt }
}

/** "2,5" -> 250 cents. */
fun priceCents(price: String?): Int = Math.round((price ?: "0").replace(",", ".").toDouble() * 100).toInt()

/** A one-page PDF with a single line of text, for seeded contract files. */
fun tinyPdf(text: String): ByteArray {
    val safe = text.map { if (it.code in 32..126 && it !in "()\\") it else '-' }.joinToString("")
    val stream = "BT /F1 18 Tf 72 720 Td ($safe) Tj ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${stream.length} >>\nstream\n$stream\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body ->
        val offset = out.length
        out.append("${i + 1} 0 obj\n$body\nendobj\n")
        offset
    }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

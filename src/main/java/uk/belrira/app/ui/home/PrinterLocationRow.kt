/*
 * Turns printer status reports into one dashboard row per location. Only the newest report for
 * each location id is kept, and it is labelled from the location list. Each row's printers are
 * ordered by known family. Rows whose reachable printers have the least remaining media come
 * first.
 */
package uk.belrira.app.ui.home

import java.text.Collator
import java.util.Locale
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PhotoPrinterDeviceDTO
import uk.belrira.app.core.contract.PhotoPrinterFamilies
import uk.belrira.app.core.contract.PhotoPrinterReportDTO
import uk.belrira.app.core.ui.DashboardFormatters

data class PrinterLocationRow(
    val id: String,
    val locationId: String?,
    val locationLabel: String,
    val online: Boolean,
    val reportedAt: String,
    val printers: List<PhotoPrinterDeviceDTO>
) {
    /** Reachable printers, in the row's printer order. */
    val availablePrinters: List<PhotoPrinterDeviceDTO>
        get() = printers.filter { it.reachable }

    /** Minimum remaining media across reachable printers. */
    val minRemain: Int?
        get() = printers.filter { it.reachable }
            .mapNotNull { it.mediaRemain }
            .minOrNull()

    companion object {
        // The Slovenian locale orders labels by that language's alphabet, with its accented
        // letters placed accordingly.
        private val collator: Collator = Collator.getInstance(Locale("sl"))

        fun build(
            reports: List<PhotoPrinterReportDTO>,
            locations: List<LocationDTO>
        ): List<PrinterLocationRow> {
            val locationById = HashMap<String, String?>()
            for (loc in locations) locationById.putIfAbsent(loc.id, loc.name)

            // Reports are sorted newest first. An unparseable timestamp maps to Long.MIN_VALUE and
            // sinks to the end, so that report survives only if no other report shares its
            // location.
            val sortedReports = reports.sortedByDescending {
                val parsed = DashboardFormatters.parseIso(it.reportedAt)
                parsed?.toEpochMilli() ?: Long.MIN_VALUE
            }

            val result = mutableListOf<PrinterLocationRow>()
            val seenLocations = HashSet<String>()
            for (report in sortedReports) {
                val locId = report.locationId
                // Reports without a location id are never deduplicated, so each one becomes its
                // own row with the fallback label.
                if (locId != null) {
                    if (seenLocations.contains(locId)) continue
                    seenLocations.add(locId)
                }
                val label = locId?.let { locationById[it] ?: "Neznana lokacija" } ?: "Brez lokacije"

                val ordered = PhotoPrinterFamilies.ordered(report.printers)

                result.add(
                    PrinterLocationRow(
                        id = report.id,
                        locationId = locId,
                        locationLabel = label,
                        online = report.online,
                        reportedAt = report.reportedAt,
                        printers = ordered
                    )
                )
            }

            return result.sortedWith { a, b -> compareRows(a, b) }
        }

        private fun compareRows(a: PrinterLocationRow, b: PrinterLocationRow): Int {
            val ar = a.minRemain
            val br = b.minRemain
            // Remains of 3 and 7 put the 3 row first. A null remain sorts after any number, and
            // ties or two nulls fall back to label order.
            if (ar != null && br != null && ar != br) return ar.compareTo(br)
            if (ar == null && br != null) return 1
            if (ar != null && br == null) return -1
            return collator.compare(a.locationLabel, b.locationLabel)
        }
    }
}

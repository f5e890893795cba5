/*
 * Reduces printer reports to the newest one per location and orders them for display. Reports are
 * sorted newest first and deduplicated by locationId. Each surviving report gets a location label,
 * and its printers are reordered by the known family order. The list is then ranked by the lowest
 * remaining media among reachable printers, with locations lacking that value last and ties broken
 * by Slovenian collation of the label.
 */
package uk.belrira.app.ui.home

import java.text.Collator
import java.util.Locale
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PhotoPrinterDeviceDTO
import uk.belrira.app.core.contract.PhotoPrinterFamilies
import uk.belrira.app.core.contract.PhotoPrinterReportDTO
import uk.belrira.app.core.ui.DashboardFormatters

/**
 * The latest printer report for a single location, with the location label
 * resolved for display. Built by [build] (grouping + sorting).
 */
internal data class LocationPrinterStatus(
    val id: String,
    val locationId: String?,
    val locationLabel: String,
    val online: Boolean,
    val reportedAt: String,
    val printers: List<PhotoPrinterDeviceDTO>,
) {
    /** Reachable printers only. */
    val availablePrinters: List<PhotoPrinterDeviceDTO> get() = printers.filter { it.reachable }

    /** Lowest remaining media counter among reachable printers, or null if none reports one. */
    val minRemain: Int? get() = printers.mapNotNull { it.takeIf { d -> d.reachable }?.mediaRemain }.minOrNull()

    companion object {
        fun build(reports: List<PhotoPrinterReportDTO>, locations: List<LocationDTO>): List<LocationPrinterStatus> {
            val nameById = HashMap<String, String?>()
            // putIfAbsent keeps the first location for a repeated id; a null name falls through to
            // "Neznana lokacija".
            for (l in locations) nameById.putIfAbsent(l.id, l.name)
            val seen = HashSet<String>()
            return reports
                .sortedByDescending { millis(it.reportedAt) }
                .mapNotNull { report ->
                    val locId = report.locationId
                    // Because reports arrive newest first, the first one seen for a location is
                    // its latest. Reports with a null locationId are never deduplicated, so every
                    // such report is kept.
                    if (locId != null && !seen.add(locId)) return@mapNotNull null // keep latest per location
                    val label = if (locId != null) nameById[locId] ?: "Neznana lokacija" else "Brez lokacije"
                    // Known families in fixed order; any other model falls to the tail.
                    val ordered = PhotoPrinterFamilies.ordered(report.printers)
                    LocationPrinterStatus(report.id, locId, label, report.online, report.reportedAt, ordered)
                }
                .sortedWith(Comparator { a, b ->
                    val ar = a.minRemain
                    val br = b.minRemain
                    when {
                        // Example: a location with minRemain 3 sorts above one with 40.
                        ar != null && br != null && ar != br -> ar.compareTo(br)
                        ar == null && br != null -> 1   // unknown remain sinks below known
                        ar != null && br == null -> -1
                        else -> Collator.getInstance(Locale("sl")).compare(a.locationLabel, b.locationLabel)
                    }
                })
        }

        // Unparseable timestamps map to Long.MIN_VALUE, so they sort oldest and lose deduplication
        // to any parseable report for the same location.
        private fun millis(iso: String): Long = DashboardFormatters.parseIso(iso)?.toEpochMilli() ?: Long.MIN_VALUE
    }
}

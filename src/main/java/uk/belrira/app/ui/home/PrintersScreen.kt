/*
 * Shows photo-printer status per location by loading printer reports and locations together,
 * merging them into rows and listing each location with its printers. PrintersScreen builds the
 * rows, filters them by location label when it has no back action, and picks one of four states:
 * loading, error, empty or list. PrinterLocationRowView draws one location, and PrinterLine draws
 * one printer with its remaining media, coloured by threshold. Data loads once when the screen
 * enters composition and again whenever RefreshOnRequest fires. The search field is shown and
 * applied only when onBack is null.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationsService
import uk.belrira.app.core.api.services.PrintersService
import uk.belrira.app.core.contract.PhotoPrinterDeviceDTO
import uk.belrira.app.core.contract.PhotoPrinterFamilies
import uk.belrira.app.core.ui.ConnectionStatusIndicator
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SearchField
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot
import uk.belrira.app.LocalAppContainer

@Composable
fun PrintersScreen(
    nav: NavHostController,
    searchText: String = "",
    onSearchTextChange: (String) -> Unit = {},
    onBack: (() -> Unit)? = null,
) {
    val container = LocalAppContainer.current
    // Both services are remembered, so one instance of each lives as long as this composition. The
    // loading, error and list properties read below come from these instances.
    val printers = remember { PrintersService(container.api, container.cache) }
    val locations = remember { LocationsService(container.api, container.cache) }

    // The rows are rebuilt only when either keyed list changes by equality. Otherwise the merged
    // rows are reused across recompositions.
    val rows = remember(printers.reports, locations.locations) {
        PrinterLocationRow.build(printers.reports, locations.locations)
    }

    // Filter only when the screen has no back action.
    val effectiveSearch = if (onBack == null) searchText.trim() else ""

    // The search is trimmed before matching. For example, "  lj " becomes "lj", which matches
    // "Ljubljana" because case is ignored. An empty search returns the rows list unchanged.
    val filtered = remember(rows, effectiveSearch) {
        if (effectiveSearch.isEmpty()) rows
        else rows.filter {
            it.locationLabel.contains(effectiveSearch, ignoreCase = true)
        }
    }

    // Both loads run concurrently, and coroutineScope suspends until both children finish. If one
    // throws, the sibling is cancelled and the exception propagates to the caller. The lambda is
    // remembered against the two services, so the first load and later refreshes all use the same
    // loader.
    val service: suspend () -> Unit = remember(printers, locations) {
        suspend {
            coroutineScope<Unit> {
                launch { printers.load() }
                launch { locations.load() }
            }
        }
    }
    // A Unit key means this runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { service() }
    RefreshOnRequest { service() }

    Scaffold(
        topBar = {
            if (onBack != null) {
                BelriraTopBar("Tiskalniki", onBack = onBack) { ConnectionStatusIndicator() }
            } else {
                BelriraTopBar("Tiskalniki") { ConnectionStatusIndicator() }
            }
        },
        bottomBar = {
            if (onBack == null) {
                // imePadding lifts the search bar above the soft keyboard while it is open.
                Surface(
                    modifier = Modifier.imePadding(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    SearchField(
                        searchText, onSearchTextChange,
                        placeholder = "Išči lokacijo",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(key = "header") {
                // The count appears only when there are rows. For example, three matches give
                // "Foto tiskalniki (3)".
                SectionHeader(if (filtered.isEmpty()) "Foto tiskalniki" else "Foto tiskalniki (${filtered.size})")
            }
            // The loading and error states replace the list only while there are no reports yet.
            // Once reports exist, a reload or failure keeps showing the existing rows. Loading is
            // checked first, so it wins if an error message is also present.
            if (printers.isLoading && printers.reports.isEmpty()) {
                item("loading") { LoadingCard() }
            } else if (printers.errorMessage != null && printers.reports.isEmpty()) {
                item("error") {
                    DashboardCard {
                        EmptyState(
                            Icons.Default.Print,
                            "Napaka",
                            printers.errorMessage,
                        )
                    }
                }
            } else if (filtered.isEmpty()) {
                item("empty") {
                    DashboardCard {
                        Text(
                            text = if (effectiveSearch.isEmpty() || onBack != null)
                                "Noben avtomat še ni poslal stanja tiskalnikov."
                            else "Ni zadetkov za »$searchText«.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            } else {
                // All rows sit in a single lazy item inside one card, so they scroll together
                // rather than lazily.
                item("rows") {
                    DashboardCard(contentPadding = PaddingValues(0.dp)) {
                        filtered.forEachIndexed { index, row ->
                            PrinterLocationRowView(row)
                            // The divider is skipped after the last row. For example, three rows
                            // get two dividers.
                            if (index < filtered.lastIndex) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = 16.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PrinterLocationRowView(row: PrinterLocationRow) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A green dot means the location is online; otherwise the dot is gray.
            StatusDot(
                if (row.online) StatusColors.green else StatusColors.gray,
            )
            Text(
                text = row.locationLabel,
                style = MaterialTheme.typography.titleMedium,
                overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // The age label appears only when snapshotAge returns a non-null value for reportedAt.
            DashboardFormatters.snapshotAge(row.reportedAt)?.let { age ->
                Text(
                    text = age,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                )
            }
        }
        // A location that reported no printers is told apart from one whose printers are all
        // unavailable. Only availablePrinters are listed line by line.
        if (row.printers.isEmpty()) {
            Text(
                text = "Ni zaznanih tiskalnikov",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            )
        } else if (row.availablePrinters.isEmpty()) {
            Text(
                text = "Noben tiskalnik ni dosegljiv",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            )
        } else {
            row.availablePrinters.forEach { p -> PrinterLine(p) }
        }
    }
}

@Composable
fun PrinterLine(printer: PhotoPrinterDeviceDTO) {
    // An unreachable printer's media count is treated as unknown. It then shows "—" in the neutral
    // colour, whatever count it last reported.
    val remain = if (printer.reachable) printer.mediaRemain else null
    val cap = printer.mediaCapacity
    val mediaText = when {
        remain == null -> "—"
        // With remain 12 and cap 100 the text is "12 / 100". With a null or zero cap it is just
        // "12", and a zero cap also avoids dividing by zero below.
        cap != null && cap > 0 -> "$remain / $cap"
        else -> "$remain"
    }
    val mediaColor = when {
        remain == null -> MaterialTheme.colorScheme.onSurfaceVariant
        cap != null && cap > 0 -> {
            // The thresholds use strict less-than. For example, 8/100 = 0.08 is red, 10/100 = 0.10
            // and 20/100 = 0.20 are orange, and 25/100 or more uses the normal colour.
            val pct = remain.toDouble() / cap
            when {
                pct < 0.10 -> StatusColors.red
                pct < 0.25 -> StatusColors.orange
                else -> MaterialTheme.colorScheme.onSurface
            }
        }
        // No capacity — fall back to absolute floor.
        remain < 20 -> StatusColors.red
        else -> MaterialTheme.colorScheme.onSurface
    }

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The icon drops to 60% alpha when the printer is unreachable. The family label below
        // likewise switches to the muted colour.
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null,
            modifier = Modifier.width(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = if (printer.reachable) 1f else 0.6f),
        )
        // The label comes from PhotoPrinterFamilies.label and is cut to one ellipsized line. Its
        // weight of 1 pushes the count and unit to the right edge.
        Text(
            PhotoPrinterFamilies.label(printer.family),
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
            modifier = Modifier.weight(1f),
            color = if (printer.reachable) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            mediaText,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold).tabular(),
            color = mediaColor,
        )
        // The unit label follows the media text even when the count shows "—".
        Text(
            "kopij",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

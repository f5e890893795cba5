/*
 * Top of the location detail list: the location card with its box, the Vending App lock, the
 * kiosk keep-alive switch and the programs, then the sales figures from the overview, then the
 * location's open issues. Switches act through the settings service, which reports the outcome
 * in its notice.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.BoxDTO
import uk.belrira.app.core.contract.IssueRowDTO
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationOverviewDTO
import uk.belrira.app.core.contract.SalesSummarySliceDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.ProgramLabels
import uk.belrira.app.core.ui.SectionSkeleton
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot
import uk.belrira.app.core.ui.StatusPill
import uk.belrira.app.core.ui.TransactionSummary

/**
 * Stacks three cards 18 dp apart. The caller supplies the location, box, overview and month
 * summary, and each card reads only its own part; the issues card is left out when there are no
 * rows.
 */
@Composable
internal fun LocationDetailTop(
    settings: LocationSettingsService,
    issueRows: List<IssueRowDTO>,
    overview: LocationOverviewDTO?,
    monthSummary: TransactionSummary,
    overviewService: LocationOverviewService,
    editable: Boolean,
    current: LocationDTO,
    box: BoxDTO?,
) {
    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
        LocationInfoCard(current, settings, editable, box)
        LocationSalesCard(current, overview, monthSummary, overviewService)
        if (issueRows.isNotEmpty()) LocationIssuesCard(issueRows)
    }
}

/**
 * The location with its box. The box from the settings service wins over the one from the box
 * list, because the lock and keep-alive responses refresh only the former.
 */
@Composable
private fun LocationInfoCard(
    location: LocationDTO,
    settings: LocationSettingsService,
    editable: Boolean,
    box: BoxDTO?,
) {
    // Lock and keep-alive commands run in this scope and are cancelled if the card leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // The list box is used only when the service has no box of its own.
    val physical = settings.physicalBox ?: box
    val computer = settings.computer
    LocationCardSection(
        title = location.name,
        subtitle = {
            StatusPill(
                text = if (location.isActive) "Aktivna" else "Neaktivna",
                color = if (location.isActive) StatusColors.green else StatusColors.gray,
            )
        },
    ) {
        // Blank addresses are hidden as well as null ones.
        location.address?.takeIf { it.isNotBlank() }?.let { LocationMutedText(it, useHint = true) }
        // Only a failed site request sets this; the card then shows the location as first loaded.
        settings.errorMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = StatusColors.red) }
        // The branch follows location.boxId, not the box object. A location with a boxId but no
        // known box still shows the Box row, built from the location's own serial and model.
        if (location.boxId == null) {
            LocationMutedText("Brez povezanega boxa")
        } else {
            // Each part comes from the box when known and otherwise from the location's copy, and
            // missing parts are dropped. For example, serial "B-1" with no model gives "B-1", and
            // neither gives "—".
            LocationValueRow(
                "Box",
                listOfNotNull(
                    physical?.serialNumber ?: location.boxSerialNumber,
                    physical?.modelName ?: location.boxModelName,
                ).joinToString(" · ").ifEmpty { "—" },
            )
            // The status line, lock switch, lock reason, schedule note and live errors all need
            // the box object.
            if (physical != null) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    StatusDot(if (physical.online) StatusColors.green else StatusColors.orange)
                    // The + binds only to "Ni povezan", so the last-seen age is appended only when
                    // the box is offline, e.g. "Ni povezan · zadnjič …".
                    Text(
                        if (physical.online) "Povezan" else "Ni povezan" +
                            (DashboardFormatters.snapshotAge(physical.lastSeenAt)?.let { " · zadnjič $it" } ?: ""),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The lock needs the physical box; without one the service would do nothing.
                LocationSwitchRow(
                    title = "Zakleni Vending App",
                    checked = physical.lockScreenOn == true,
                    enabled = editable && !settings.isPending("lock"),
                    onCheckedChange = { locked -> scope.launch { settings.setLock(locked) } },
                )
                // The reason shows only while the lock is on and the reason is not blank.
                physical.lockReason?.takeIf { it.isNotBlank() && physical.lockScreenOn == true }?.let {
                    LocationMutedText(it, useHint = true)
                }
                // Only an explicit true shows the outside-hours note.
                if (physical.outsideOperatingHours == true) {
                    LocationMutedText("Lokacija je zunaj urnika delovanja.", useHint = true)
                }
                // A null liveErrors list counts as empty; each error is drawn in red as "title:
                // message".
                physical.liveErrors.orEmpty().forEach { error ->
                    Text(
                        "${error.title}: ${error.message}",
                        style = MaterialTheme.typography.bodySmall,
                        color = StatusColors.red,
                    )
                }
            }
        }
        // Keep-alive belongs to the kiosk computer's box, so it shows only with a site binding.
        if (computer != null) {
            // An empty machine name shows a dash.
            LocationValueRow("Računalnik", computer.machineName.ifEmpty { "—" })
            // With no computerBox the switch shows off and stays disabled even in edit mode.
            LocationSwitchRow(
                title = "Kiosk vedno vključen",
                checked = settings.computerBox?.kioskKeepAlive == true,
                enabled = editable && settings.computerBox != null && !settings.isPending("keepAlive"),
                onCheckedChange = { enabled -> scope.launch { setKioskKeepAlive(settings, enabled) } },
            )
        }
        // One row per program, with a green dot when it is online and gray otherwise, the label
        // from ProgramLabels, and the version at the end.
        settings.locationPrograms.forEach { program ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                StatusDot(if (program.online) StatusColors.green else StatusColors.gray)
                Text(
                    ProgramLabels.programLabel(program.program),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    ProgramLabels.versionLabel(program),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Net sales today, this month and this year with the change against last year. */
@Composable
private fun LocationSalesCard(
    location: LocationDTO,
    overview: LocationOverviewDTO?,
    monthSummary: TransactionSummary,
    overviewService: LocationOverviewService,
) {
    LocationCardSection(title = "Prodaja") {
        val sales = overview?.sales
        // Without sales, the error shows only if one exists and no load is running. Otherwise the
        // skeleton shows, so a reload in progress hides an older error.
        if (sales == null) {
            val error = overviewService.errorMessage
            if (error != null && !overviewService.isLoading) LocationMutedText(error, useHint = true) else SectionSkeleton(3)
            return@LocationCardSection
        }
        // An empty currency in the sales data falls back to the location's own currency.
        val currency = sales.currency.ifEmpty { location.currency }
        // The three slices share one currency, so their amounts are comparable.
        SalesSliceRow("Danes", sales.today, currency)
        SalesSliceRow("Ta mesec", sales.month, currency)
        SalesSliceRow("Letos", sales.year, currency)
        // The refund part is added only when refundedCents is above zero, and it is formatted in
        // the summary's own currency rather than the sales currency.
        LocationMutedText(
            "Ta mesec: ${monthSummary.transactionCount} prodaj · ${monthSummary.copiesSold} kopij" +
                if (monthSummary.refundedCents > 0) " · vrnjeno ${DashboardFormatters.money(monthSummary.refundedCents, monthSummary.currency)}" else "",
            useHint = true,
        )
    }
}

@Composable
private fun SalesSliceRow(label: String, slice: SalesSummarySliceDTO, currency: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // Cents are passed as a Double to LocationDetailFormat.money.
        Text(
            LocationDetailFormat.money(slice.netAmountCents.toDouble(), currency),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // The 56 dp minimum width with end alignment keeps the percent column lined up across the
        // three rows.
        Text(
            LocationDetailFormat.percent(slice.changePercent),
            modifier = Modifier.widthIn(min = 56.dp),
            style = MaterialTheme.typography.bodySmall,
            color = LocationDetailFormat.percentColor(slice.changePercent),
            textAlign = TextAlign.End,
        )
    }
}

/** The location's open issues, grouped by severity. */
@Composable
private fun LocationIssuesCard(issues: List<IssueRowDTO>) {
    LocationCardSection(title = "Napake in opozorila") {
        IssueCenterList(issues, byLocation = false)
    }
}

/*
 * Builds the Analiza screen as a scaffold around a lazy list of keyed sections, plus the
 * composable tables that turn sales and session DTOs into aligned rows. The screen creates one
 * SalesService from the app container's api and cache. It remembers a suspend reload lambda and
 * runs it once on first composition and again whenever RefreshOnRequest fires. Each table draws a
 * header row, a divider and data rows, and the master and yearly tables add a bold total row.
 * Shared column weights keep headers and values aligned, and small helpers turn nullable cents and
 * percentages into display text and status colors.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.coroutineScope
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.alerts.AlertCoordinator
import uk.belrira.app.core.api.services.SalesService
import uk.belrira.app.core.contract.BoothSessionPeriodSliceDTO
import uk.belrira.app.core.contract.BoothSessionSummaryDTO
import uk.belrira.app.core.contract.LocationCountryLabels
import uk.belrira.app.core.contract.MasterSalesCountryRowDTO
import uk.belrira.app.core.contract.MasterSalesSummaryDTO
import uk.belrira.app.core.contract.YearlySalesSummaryDTO
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.SectionSkeleton
import uk.belrira.app.core.ui.StatusColors
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Shared by the master header, country rows and total row so the four columns line up. The weights
 * add up to 3.5 (1.1 + 3 × 0.8), so the country column gets about 1.1/3.5 of the row width before
 * spacing.
 */
private const val COUNTRY_WEIGHT = 1.1f
private const val MASTER_AMOUNT_WEIGHT = 0.8f

/**
 * Analysis: master sales totals, issues, location overview and
 * sales per year.
 */
@Composable
fun AnalizaScreen(nav: NavHostController, onBack: (() -> Unit)? = null) {
    val c = LocalAppContainer.current
    val coordinator = c.coordinator
    // remember keeps one service across recompositions; without it each recomposition would build
    // a new service, and the reload lambda keyed on it would be rebuilt too.
    val salesService = remember { SalesService(c.api, c.cache) }
    val scope = rememberCoroutineScope()
    // Keyed on salesService so the lambda is stable. coroutineScope gives reloadSales a scope and
    // makes reload return only after every coroutine started in that scope has finished.
    val reload: suspend () -> Unit = remember(salesService) {
        { coroutineScope { reloadSales(salesService) } }
    }
    // The Unit key runs the first load once when the screen enters composition; it is cancelled if
    // the screen leaves first.
    LaunchedEffect(Unit) { reload() }
    // Refreshes go through the same lambda as the first load, so both fetch the same way.
    RefreshOnRequest { reload() }
    Scaffold(
        topBar = {
            if (onBack != null) {
                BelriraTopBar(title = "Analiza", onBack = onBack, actions = AnalizaScreenSingletons.connectionStatusActions)
            } else {
                // Without a back action the top bar has no back arrow.
                BelriraTopBar(title = "Analiza", actions = AnalizaScreenSingletons.shellActions)
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Stable keys tie each item's state to its identity rather than its position. Headers are
        // separate items, so each gets its own key.
        item(key = "master") { masterSection(salesService) }
        item(key = "issues-header") { SectionHeader("Zadeve") }
        item(key = "issues") { issuesSection(coordinator) }
        item(key = "locations-header") { SectionHeader("Pregled lokacij") }
        item(key = "locations") { locationsSection(salesService) }
        item(key = "yearly-header") { SectionHeader("Prodaja po letih") }
        // Only the yearly section gets the screen's coroutine scope; rememberCoroutineScope
        // cancels it when this screen leaves composition.
        item(key = "yearly") { yearlySection(salesService, scope) }
    }
    }
}

/** Master table once loaded; the shared error or a skeleton before that. */
@Composable
private fun LazyItemScope.masterSection(salesService: SalesService) {
    DashboardCard {
        val master = salesService.masterSummary
        val err = salesService.errorMessage
        when {
            master != null -> MasterSalesTable(master)
            err != null -> Text(err, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> SectionSkeleton(count = 4)
        }
    }
}

/** The coordinator's open issues grouped by location, or a short all-clear line. */
@Composable
private fun LazyItemScope.issuesSection(coordinator: AlertCoordinator) {
    DashboardCard {
        IssueCenterList(coordinator.issueRows) {
            Text("Ni napak ali opozoril.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Sortable per-location table once loaded; the shared error or a skeleton before that. */
@Composable
private fun LazyItemScope.locationsSection(salesService: SalesService) {
    DashboardCard {
        val summary = salesService.locationSummary
        val err = salesService.errorMessage
        when {
            summary != null -> LocationSalesTable(summary)
            err != null -> Text(err, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> SectionSkeleton(count = 5)
        }
    }
}

/** Per-country master sales panel with a EUR total row. */
@Composable
private fun MasterSalesTable(dto: MasterSalesSummaryDTO) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TableHeader("Država", Modifier.weight(COUNTRY_WEIGHT), end = false)
            TableHeader("Danes €", Modifier.weight(MASTER_AMOUNT_WEIGHT))
            TableHeader("Mesec €", Modifier.weight(MASTER_AMOUNT_WEIGHT))
            TableHeader("Letos €", Modifier.weight(MASTER_AMOUNT_WEIGHT))
        }
        HorizontalDivider()
        // One CountryRow per DTO row, in list order. An empty list leaves only the two dividers
        // between the header and the total.
        for (row in dto.rows) CountryRow(row)
        HorizontalDivider()
        // The totals come from the DTO, not from summing rows, and use the same MasterAmount cell
        // as country rows, only bold.
        val t = dto.totalEur
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Skupaj", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(COUNTRY_WEIGHT))
            MasterAmount(t.todayNetAmountCents, t.todayChangePercent, bold = true, Modifier.weight(MASTER_AMOUNT_WEIGHT))
            MasterAmount(t.monthNetAmountCents, t.monthChangePercent, bold = true, Modifier.weight(MASTER_AMOUNT_WEIGHT))
            MasterAmount(t.yearNetAmountCents, t.yearChangePercent, bold = true, Modifier.weight(MASTER_AMOUNT_WEIGHT))
        }
    }
}

@Composable
private fun CountryRow(row: MasterSalesCountryRowDTO) {
    // The outer row aligns cells to the top, so the country label lines up with the amount line
    // and not with the change line below it.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            modifier = Modifier.weight(COUNTRY_WEIGHT),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            CountryFlag(country = row.country)
            Text(LocationCountryLabels.shortLabel(row.country), style = MaterialTheme.typography.bodyMedium, maxLines = 1)
        }
        MasterAmount(row.todayEurCents, row.todayChangePercent, bold = false, Modifier.weight(MASTER_AMOUNT_WEIGHT))
        MasterAmount(row.monthEurCents, row.monthChangePercent, bold = false, Modifier.weight(MASTER_AMOUNT_WEIGHT))
        MasterAmount(row.yearEurCents, row.yearChangePercent, bold = false, Modifier.weight(MASTER_AMOUNT_WEIGHT))
    }
}

@Composable
private fun MasterAmount(cents: Int?, change: Double?, bold: Boolean, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.End,
    ) {
        // Null cents shows a dash, so a missing figure never reads as zero.
        Text(
            cents?.let { DashboardFormatters.compactWhole(it) } ?: "—",
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
            ).tabular(),
            textAlign = TextAlign.End,
            maxLines = 1,
        )
        // The change line sits under the amount in the same right-aligned column; its text and
        // color come from two helpers that round the same way.
        Text(
            changeText(change),
            color = changeColor(change),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium).tabular(),
            textAlign = TextAlign.End,
            maxLines = 1,
        )
    }
}

/**
 * Rounds before choosing text, so small changes collapse to "enako". For example, 0.4 rounds to 0.
 * 2.5 rounds to 3, giving "+3 %", and -2.6 gives "−3 %", using a minus-sign character rather than
 * a hyphen. Null means there is nothing to compare and gives "lani —".
 */
private fun changeText(change: Double?): String {
    if (change == null) return "lani —"
    val ch = change.roundToInt()
    return when {
        ch == 0 -> "enako"
        ch > 0 -> "+${ch} %"
        else -> "−${kotlin.math.abs(ch)} %"
    }
}

/**
 * Applies the same rounding as changeText so color and text agree. A change of 0.4 stays neutral,
 * matching "enako", and only values that round above zero turn green.
 */
@Composable
private fun changeColor(change: Double?): Color = when {
    change == null -> MaterialTheme.colorScheme.onSurfaceVariant
    change.roundToInt() == 0 -> MaterialTheme.colorScheme.onSurfaceVariant
    change.roundToInt() > 0 -> StatusColors.green
    else -> StatusColors.red
}

/**
 * Defaults to end alignment to match the numeric columns below it; only the first, text column
 * passes end = false.
 */
@Composable
private fun TableHeader(title: String, modifier: Modifier = Modifier, end: Boolean = true) {
    Text(
        title,
        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = if (end) TextAlign.End else TextAlign.Start,
        maxLines = 1,
        modifier = modifier,
    )
}

// MARK: - Sales per year

/** Per-year totals with a total row across all years. */
@Composable
internal fun YearlySalesTable(dto: YearlySalesSummaryDTO) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            TableHeader("Leto", Modifier.weight(1f), end = false)
            TableHeader("Promet €", Modifier.weight(1f))
            TableHeader("Lokacije", Modifier.weight(1f))
        }
        HorizontalDivider()
        // One row per year, in the DTO's order; no sorting is done here.
        for (row in dto.rows) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(row.year.toString(), style = MaterialTheme.typography.bodyMedium.tabular(), modifier = Modifier.weight(1f))
                Text(DashboardFormatters.compactWhole(row.totalEurCents), style = MaterialTheme.typography.bodyMedium.tabular(), modifier = Modifier.weight(1f), textAlign = TextAlign.End, maxLines = 1)
                Text(row.activeLocations.toString(), style = MaterialTheme.typography.bodyMedium.tabular(), modifier = Modifier.weight(1f), textAlign = TextAlign.End)
            }
        }
        HorizontalDivider()
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            val totalStyle = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            Text("Skupaj", style = totalStyle, modifier = Modifier.weight(1f))
            // The total is summed from the rows here rather than read from the DTO. sumOf with an
            // Int selector gives an Int, and an empty list gives 0.
            val totalAll = dto.rows.sumOf { it.totalEurCents }
            Text(DashboardFormatters.compactWhole(totalAll), style = totalStyle.tabular(), modifier = Modifier.weight(1f), textAlign = TextAlign.End, maxLines = 1)
            // The empty cell with weight 1 keeps the total row's columns aligned with the
            // three-column header; active locations are not totalled across years.
            Text("", modifier = Modifier.weight(1f))
        }
    }
}

// MARK: - Sessions (seje)

/** Booth sessions, purchases and conversion per period (today / month / year). */
@Composable
fun SessionsSummaryTable(summary: BoothSessionSummaryDTO) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The weights add up to 3.8, so the period label gets the widest column (1.2) and
        // conversion 1.0.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TableHeader("Obdobje", Modifier.weight(1.2f), end = false)
            TableHeader("Seje", Modifier.weight(0.8f))
            TableHeader("Nakupi", Modifier.weight(0.8f))
            TableHeader("Uspešnost", Modifier.weight(1.0f))
        }
        HorizontalDivider()
        // Always three fixed rows, in today, month, year order, whatever the slices contain.
        SessionsRow("Danes", summary.today)
        SessionsRow("Ta mesec", summary.month)
        SessionsRow("Letos", summary.year)
    }
}

@Composable
private fun SessionsRow(label: String, slice: BoothSessionPeriodSliceDTO) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1.2f))
        Text(slice.total.toString(), style = MaterialTheme.typography.bodyMedium.tabular(), modifier = Modifier.weight(0.8f), textAlign = TextAlign.End)
        Text(slice.purchases.toString(), style = MaterialTheme.typography.bodyMedium.tabular(), modifier = Modifier.weight(0.8f), textAlign = TextAlign.End)
        Text(
            percentText(slice.conversionPercent),
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold).tabular(),
            color = percentColor(slice.conversionPercent),
            modifier = Modifier.weight(1.0f),
            textAlign = TextAlign.End,
        )
    }
}

/**
 * Whole values print without decimals, so 50.0 gives "50 %". Any other value is formatted to one
 * decimal with Locale.ROOT, so the separator is always a dot, and the dot is then replaced with a
 * comma: 33.333 gives "33,3 %". Only exact whole numbers skip the decimal, so 33.04 still shows
 * "33,0 %".
 */
private fun percentText(percent: Double?): String {
    val p = percent ?: return "—"
    val display = if (p % 1.0 == 0.0) p.toInt().toString()
    else String.format(Locale.ROOT, "%.1f", p).replace('.', ',')
    return "$display %"
}

/**
 * The threshold compares the raw value, not the rounded text, so exactly 50 is green. 49.96
 * displays as "50,0 %" but is colored orange. Null stays neutral, matching the dash.
 */
@Composable
private fun percentColor(percent: Double?): Color = when {
    percent == null -> MaterialTheme.colorScheme.onSurfaceVariant
    percent >= 50.0 -> StatusColors.green
    else -> StatusColors.orange
}

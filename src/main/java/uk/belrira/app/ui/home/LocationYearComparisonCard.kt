/*
 * Compares the same day and the same ISO week across years for one location. The card owns its
 * service, loads it when the location changes and again when a refresh is requested, and draws
 * one row per year: net sales, the change against the year before and a bar scaled to the best
 * year.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.LocationYearComparisonService
import uk.belrira.app.core.contract.YearComparisonRowDTO
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SectionSkeleton

@Composable
internal fun LocationYearComparisonCard(locationId: String) {
    val deps = LocalAppContainer.current
    // The service is keyed by locationId, so a new location gets a fresh service and never shows
    // the previous location's figures.
    val service = remember(locationId) { LocationYearComparisonService(deps.api, deps.cache) }
    // The effect restarts when locationId changes, which gives the first load. RefreshOnRequest
    // runs the same load again on demand.
    LaunchedEffect(locationId) { service.load(locationId) }
    RefreshOnRequest { service.load(locationId) }
    val comparison = service.comparison
    // Before any data arrives the card shows the service's error if there is one, and a skeleton
    // otherwise.
    if (comparison == null) {
        val error = service.errorMessage
        if (error != null) LocationMutedText(error, useHint = true) else SectionSkeleton(3)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(comparison.dayLabel, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        // Rows are drawn in the order the service returns them.
        comparison.day.forEach { YearRow(it, comparison.currency) }
        Text(
            "${comparison.weekLabel} (${comparison.isoWeek}. teden)",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        comparison.week.forEach { YearRow(it, comparison.currency) }
        // The footnote shows only when some row is partial, to explain the asterisk YearRow adds
        // to that row's year.
        if (comparison.day.any { it.partial } || comparison.week.any { it.partial }) {
            LocationMutedText("* obdobje še teče", useHint = true)
        }
    }
}

@Composable
private fun YearRow(row: YearComparisonRowDTO, currency: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The best year is drawn in bold.
        Text(
            row.year.toString() + if (row.partial) "*" else "",
            modifier = Modifier.width(48.dp),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (row.isBest) FontWeight.Bold else FontWeight.Normal,
        )
        // The bar is as long as the row's share of the best year.
        Box(
            Modifier
                .weight(1f)
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            // percentOfBest 75.0 gives a bar 0.75 of the track's width; null gives an empty track,
            // and values past 100 are cut to full width. The best year is drawn in full colour,
            // the others at half alpha.
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(((row.percentOfBest ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f))
                    .background(if (row.isBest) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)),
            )
        }
        // The cents value is handed to LocationDetailFormat.money as a Double, together with the
        // comparison's single currency.
        Text(
            LocationDetailFormat.money(row.netAmountCents.toDouble(), currency),
            modifier = Modifier.widthIn(min = 72.dp),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.End,
        )
        // LocationDetailFormat supplies both the text and the colour of the change against the
        // previous year. The minimum widths keep the money and change columns lined up from row to
        // row.
        Text(
            LocationDetailFormat.percent(row.changePercent),
            modifier = Modifier.widthIn(min = 56.dp),
            style = MaterialTheme.typography.bodySmall,
            color = LocationDetailFormat.percentColor(row.changePercent),
            textAlign = TextAlign.End,
        )
    }
}

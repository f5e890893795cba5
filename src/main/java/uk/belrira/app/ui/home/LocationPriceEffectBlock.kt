/*
 * Pieces of the price-and-performance card: the window length segments, the show-all toggle label
 * and one block per price change, which compares the daily averages of the windows before and
 * after the change (turnover, sales, sessions, average sale, conversion) and, where known, the
 * same window a year earlier.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.LocationPriceChangeEffectDTO
import uk.belrira.app.core.contract.LocationPriceHistoryDTO
import uk.belrira.app.core.contract.PriceEffectWindowDTO

/** Window lengths offered for the before/after comparison, in days. */
private val priceWindowDays = listOf(7, 14, 30)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.PriceDaysSegments(priceDays: MutableIntState) {
    priceWindowDays.forEachIndexed { index, days ->
        SegmentedButton(
            selected = priceDays.intValue == days,
            onClick = { priceDays.intValue = days },
            shape = SegmentedButtonDefaults.itemShape(index, priceWindowDays.size),
        ) {
            Text("$days dni")
        }
    }
}

@Composable
internal fun RowScope.PriceToggleLabel(history: LocationPriceHistoryDTO, showAll: MutableState<Boolean>) {
    Text(if (showAll.value) "Pokaži manj" else "Pokaži vse spremembe (${history.effects.size})")
}

@Composable
internal fun LocationPriceEffectBlock(
    context: LocationPriceChangeEffectDTO,
    currencyCode: String,
    priceSymbol: String,
) {
    val change = context.change
    val before = context.before
    val after = context.after
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        HorizontalDivider(Modifier.padding(bottom = 4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${change.previousPrice ?: "—"} → ${change.newPrice ?: "—"} $priceSymbol",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                LocationDetailFormat.shortDateTime(change.changedAt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        change.changedByName?.let { LocationMutedText("Spremenil: $it", useHint = true) }
        windowLine("Pred", before)?.let { LocationMutedText(it, useHint = true) }
        windowLine("Po", after)?.let { LocationMutedText(it, useHint = true) }
        if (before == null || after == null) {
            LocationMutedText("Za primerjavo še ni dovolj podatkov.", useHint = true)
        } else {
            val rows = listOf(
                PriceMetricRow(
                    "Promet na dan",
                    LocationDetailFormat.money(before.netPerDayCents, currencyCode),
                    LocationDetailFormat.money(after.netPerDayCents, currencyCode),
                    context.netPerDayChangePercent,
                ),
                PriceMetricRow(
                    "Prodaje na dan",
                    LocationDetailFormat.number(before.salesPerDay),
                    LocationDetailFormat.number(after.salesPerDay),
                    context.salesPerDayChangePercent,
                ),
                PriceMetricRow(
                    "Seje na dan",
                    LocationDetailFormat.number(before.sessionsPerDay),
                    LocationDetailFormat.number(after.sessionsPerDay),
                    context.sessionsPerDayChangePercent,
                ),
                PriceMetricRow(
                    "Povprečna prodaja",
                    LocationDetailFormat.money(before.avgSaleCents, currencyCode),
                    LocationDetailFormat.money(after.avgSaleCents, currencyCode),
                    context.avgSaleChangePercent,
                ),
                PriceMetricRow(
                    "Uspešnost",
                    before.conversionPercent?.let { "${LocationDetailFormat.number(it)} %" } ?: "—",
                    after.conversionPercent?.let { "${LocationDetailFormat.number(it)} %" } ?: "—",
                    context.conversionChangePoints,
                    points = true,
                ),
            )
            rows.forEach { PriceMetricLine(it) }
        }
        context.previousYearNetPerDayChangePercent?.let { percent ->
            Row {
                Text(
                    "Promet na dan lani v istem obdobju",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    LocationDetailFormat.percent(percent),
                    style = MaterialTheme.typography.bodySmall,
                    color = LocationDetailFormat.percentColor(percent),
                )
            }
        }
    }
}

/** "Pred: 1.–7. 3. · 7 dni"; a running window says so. */
private fun windowLine(label: String, window: PriceEffectWindowDTO?): String? {
    window ?: return null
    val running = if (window.running) " · še teče" else ""
    return "$label: ${LocationDetailFormat.dayRange(window.fromDay, window.toDay)} · ${LocationDetailFormat.number(window.days)} dni$running"
}

@Composable
private fun PriceMetricLine(row: PriceMetricRow) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(row.label, modifier = Modifier.weight(1.4f), style = MaterialTheme.typography.bodySmall)
        Text(row.before, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.End)
        Text(row.after, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.End)
        Text(
            LocationDetailFormat.percent(row.change, row.points),
            modifier = Modifier.weight(0.9f),
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            color = LocationDetailFormat.percentColor(row.change),
            textAlign = TextAlign.End,
        )
    }
}

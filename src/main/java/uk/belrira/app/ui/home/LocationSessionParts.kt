/*
 * Pieces of the sessions card: the hourly chart (sessions and purchases per day for each hour,
 * over a chosen number of days) and the table of recent sessions.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale
import uk.belrira.app.core.contract.BoothSessionDTO
import uk.belrira.app.core.contract.BoothSessionHourlyDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.SectionSkeleton

/** Day ranges offered for the hourly chart. */
private val hourlyDayOptions = listOf(7, 30, 90)

/**
 * The parent owns days and supplies hourly for it; this function only marks the chosen option and
 * reports taps through onSelectDays. Under the buttons it shows one of four states: error text, a
 * loading skeleton, an empty note or the 24-bar chart.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LocationSessionHoursChart(
    hourly: BoothSessionHourlyDTO?,
    days: Int,
    onSelectDays: (Int) -> Unit,
    errored: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Seje po urah", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // A days value outside the list, such as 14, leaves no button selected. The index and
            // the list size give each button its segment shape, rounded only at the outer ends.
            hourlyDayOptions.forEachIndexed { index, option ->
                SegmentedButton(
                    selected = days == option,
                    onClick = { onSelectDays(option) },
                    shape = SegmentedButtonDefaults.itemShape(index, hourlyDayOptions.size),
                ) {
                    Text("$option dni")
                }
            }
        }
        when {
            // The error text shows only while no data exists; once hourly is non-null, errored is
            // not checked and the data already loaded stays on screen.
            hourly == null && errored -> LocationMutedText("Urnega pregleda ni bilo mogoče naložiti.", useHint = true)
            // Null data without an error is read as still loading.
            hourly == null -> SectionSkeleton(3)
            // A total of 0 gets a note instead of a chart of 24 empty bars.
            hourly.total == 0 -> LocationMutedText("V izbranem obdobju ni bilo sej.", useHint = true)
            else -> {
                // Every hour of the day gets a bar, also hours without sessions.
                val byHour = hourly.points.associateBy { it.hour }
                // Both bars are scaled against the busiest hour's sessions per day, and 1.0 stands
                // in when there are no points or the maximum is 0, so nothing divides by zero.
                // Example: with a maximum of 4.0, an hour at 2.0 sessions and 1.0 purchases per
                // day gets heights 0.5 and 0.25.
                val max = hourly.points.maxOfOrNull { it.totalPerDay }?.takeIf { it > 0 } ?: 1.0
                Row(
                    modifier = Modifier.fillMaxWidth().height(96.dp),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Points for hours outside 0..23 are never drawn, and an hour with no point
                    // gets two zero-height bars.
                    for (hour in 0..23) {
                        val point = byHour[hour]
                        // coerceIn keeps the fraction within 0..1 for fillMaxHeight.
                        val total = ((point?.totalPerDay ?: 0.0) / max).toFloat().coerceIn(0f, 1f)
                        // Purchases use the session maximum as their scale, so a purchase value
                        // above it is cut to full height.
                        val bought = ((point?.purchasesPerDay ?: 0.0) / max).toFloat().coerceIn(0f, 1f)
                        // The session bar is drawn faint, the purchase bar over it in full colour.
                        Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.BottomCenter) {
                            // The faint session bar comes first, so the purchase bar composed
                            // after it sits on top at the bottom of the cell.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .fillMaxHeight(total)
                                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f), RoundedCornerShape(2.dp)),
                            )
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .fillMaxHeight(bought)
                                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)),
                            )
                        }
                    }
                }
                // The five labels share the width equally, so they mark the hours roughly, not
                // under their exact bars. Start and End alignment push "0" and "23" to the chart's
                // edges.
                Row(Modifier.fillMaxWidth()) {
                    listOf("0", "6", "12", "18", "23").forEachIndexed { index, label ->
                        Text(
                            label,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = when (index) {
                                0 -> TextAlign.Start
                                4 -> TextAlign.End
                                else -> TextAlign.Center
                            },
                        )
                    }
                }
                // The time zone is shown because the hours are counted in it.
                LocationMutedText(
                    "${hourly.total} sej in ${hourly.purchases} nakupov v ${hourly.activeDays} aktivnih dneh " +
                        "(${hourly.timeZone}); svetli stolpci so seje, temni nakupi na dan.",
                    useHint = true,
                )
            }
        }
    }
}

/**
 * These weights (1.6, 0.9, 0.7, 1.1, 0.9) must match the ones in LocationSessionRowView, or the
 * headers drift off their columns.
 */
@Composable
internal fun LocationSessionTableHeader() {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        SessionCell("Začetek", 1.6f, header = true)
        SessionCell("Trajanje", 0.9f, header = true, end = true)
        SessionCell("Jezik", 0.7f, header = true, end = true)
        SessionCell("Izid", 1.1f, header = true, end = true)
        SessionCell("Znesek", 0.9f, header = true, end = true)
    }
}

@Composable
internal fun LocationSessionRowView(session: BoothSessionDTO, modifier: Modifier) {
    Row(modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        SessionCell(LocationDetailFormat.shortDateTime(session.startedAt), 1.6f)
        SessionCell(duration(session.startedAt, session.endedAt), 0.9f, end = true)
        // Locale.ROOT makes the upper-casing independent of the device language. A null language
        // shows a dash.
        SessionCell(session.lang?.uppercase(Locale.ROOT) ?: "—", 0.7f, end = true)
        // With copies 2 this reads "outcome · 2×"; a null or zero count adds nothing.
        SessionCell(session.outcome + (session.copies?.takeIf { it > 0 }?.let { " · $it×" } ?: ""), 1.1f, end = true)
        // Cents become two decimals with a decimal comma, so 1250 gives "12,50" and -5 gives
        // "-0,05". Locale.US fixes the dot and adds no grouping, so replace touches only the
        // decimal point.
        SessionCell(
            session.amountCents?.let { String.format(Locale.US, "%.2f", it / 100.0).replace(".", ",") } ?: "—",
            0.9f,
            end = true,
        )
    }
}

/**
 * An extension on RowScope, so the cell can take its weight in the row. maxLines 1 keeps every row
 * one line high.
 */
@Composable
private fun RowScope.SessionCell(text: String, weight: Float, header: Boolean = false, end: Boolean = false) {
    Text(
        text,
        modifier = Modifier.weight(weight),
        style = if (header) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodySmall,
        color = if (header) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        textAlign = if (end) TextAlign.End else TextAlign.Start,
        maxLines = 1,
    )
}

/** "3:25" for minutes and seconds; a dash when a timestamp can't be read. */
private fun duration(startedAt: String, endedAt: String): String {
    // A timestamp that parseIso can't read makes the whole duration a dash.
    val start = DashboardFormatters.parseIso(startedAt) ?: return "—"
    val end = DashboardFormatters.parseIso(endedAt) ?: return "—"
    // Integer division drops the leftover milliseconds, and an end before the start is shown as
    // 0:00.
    val seconds = ((end.toEpochMilli() - start.toEpochMilli()) / 1000).coerceAtLeast(0)
    // Minutes don't roll over into hours, so 3725 seconds gives "62:05".
    return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
}

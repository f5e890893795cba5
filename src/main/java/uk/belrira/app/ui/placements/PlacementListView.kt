/*
 * Renders a scrolling list of placements: an optional card of setups and teardowns coming up soon,
 * then one card per season with a row for each placement. PlacementListContent reads the upcoming
 * data and today's date from PlacementsService and passes that one today value to every row, so
 * all relative-day labels and timeline markers use the same reference day. seasonGroups buckets
 * and orders the placements. The row and bar composables only draw what they are given and send
 * taps back through onOpen. Dates travel as strings, and every day count comes from
 * PlacementDay.between.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.math.max
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDates
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.SectionHeader

@Composable
fun PlacementListContent(
    service: PlacementsService,
    placements: List<PlacementDTO>,
    showUpcoming: Boolean,
    emptyMessage: String,
    onOpen: (PlacementDTO) -> Unit,
    modifier: Modifier = Modifier
) {
    val upcoming = service.upcoming
    // The upcoming card is shown only when the caller asks for it, the service has upcoming data,
    // and that data holds at least one setup or teardown, so an empty card is never drawn.
    val showUpcomingCard = showUpcoming &&
        upcoming != null &&
        (upcoming.setups.isNotEmpty() || upcoming.teardowns.isNotEmpty())
    // Keyed on the placements list, so grouping and sorting rerun only when a different list is
    // passed, not on every recomposition.
    val groups = remember(placements) { seasonGroups(placements) }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The repeated null check lets the compiler treat upcoming as non-null inside this block.
        if (showUpcomingCard && upcoming != null) {
            // Item keys must be unique within the LazyColumn, so fixed keys are used for the
            // upcoming header and card.
            item(key = "upcoming-header") { SectionHeader("Naslednjih 14 dni") }
            item(key = "upcoming") {
                DashboardCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
                    // Setups are listed before teardowns, each list in the order the service
                    // returns it.
                    upcoming.setups.forEachIndexed { index, placement ->
                        if (index > 0) HorizontalDivider()
                        UpcomingRow(
                            placement = placement,
                            label = "Postavitev",
                            from = placement.setupFrom,
                            to = placement.setupTo,
                            color = PlacementColors.orange,
                            today = service.today,
                            onClick = { onOpen(placement) }
                        )
                    }
                    upcoming.teardowns.forEachIndexed { index, placement ->
                        if (index > 0 || upcoming.setups.isNotEmpty()) HorizontalDivider()
                        UpcomingRow(
                            placement = placement,
                            label = "Razstavitev",
                            from = placement.teardownFrom,
                            to = placement.teardownTo,
                            color = PlacementColors.teardownSolid,
                            today = service.today,
                            onClick = { onOpen(placement) }
                        )
                    }
                }
            }
        }

        // The empty state depends only on the grouped placements, so it can appear below a
        // non-empty upcoming card.
        if (groups.isEmpty()) {
            item(key = "empty") {
                EmptyState(Icons.Default.CalendarMonth, "Ni postavitev", emptyMessage)
            }
        }
        groups.forEach { (season, seasonPlacements) ->
            item(key = "season-${season.kind}-${season.year}") {
                SectionHeader(season.label)
            }
            item(key = "season-card-${season.kind}-${season.year}") {
                DashboardCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
                    seasonPlacements.forEachIndexed { index, placement ->
                        if (index > 0) HorizontalDivider()
                        PlacementRow(
                            placement = placement,
                            today = service.today,
                            modifier = Modifier.clickable { onOpen(placement) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Buckets placements by the season of their operating start date, using PlacementDay.season with a
 * second argument of 0. Within a bucket, placements are sorted by setup start date. Buckets are
 * ordered newest first by the first value of each season's range. Example: placements operating in
 * two seasons a year apart come back with the later season first. An empty input yields an empty
 * list, which triggers the empty state.
 */
fun seasonGroups(placements: List<PlacementDTO>): List<Pair<PlacementDay.Season, List<PlacementDTO>>> =
    placements
        .groupBy { PlacementDay.season(it.operatingFrom, 0) }
        .map { (season, items) -> season to items.sortedBy { it.setupFrom } }
        .sortedByDescending { it.first.range.first }

/**
 * One row in the upcoming card. The caller picks which date pair (setup or teardown) and which
 * label and colour the row shows.
 */
@Composable
private fun UpcomingRow(
    placement: PlacementDTO,
    label: String,
    from: String,
    to: String,
    color: Color,
    today: String,
    onClick: () -> Unit
) {
    // Days from today until the window starts. A zero or negative value means the window has
    // already begun, so it is labelled as running now. Example: today two days before from gives
    // 2, which takes the else branch and reads "čez 2 dni".
    val days = PlacementDay.between(today, from)
    val dayLabel = when {
        days <= 0 -> "teče zdaj"
        days == 1 -> "jutri"
        else -> "čez $days dni"
    }
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A thin coloured bar marks whether the row is a setup or a teardown.
        Box(modifier = Modifier.width(4.dp).height(34.dp).background(color, RoundedCornerShape(2.dp)))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(placement.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("$label ${PlacementDay.formatRange(from, to)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Windows starting within three days, including ones already running, get the orange
            // highlight.
            Text(dayLabel, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, color = if (days <= 3) PlacementColors.orange else MaterialTheme.colorScheme.onSurfaceVariant)
            if (placement.warningList.isNotEmpty()) {
                Icon(Icons.Default.Warning, contentDescription = "Opozorilo", tint = PlacementColors.orange, modifier = Modifier.size(14.dp))
            }
        }
    }
}

@Composable
fun PlacementRow(
    placement: PlacementDTO,
    today: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so a clickable passed in covers the whole row, padding
    // included.
    Column(modifier = modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // fill = false lets a short name take only its own width. The later Spacer's weight
            // then pushes the status badge to the row's end.
            Text(placement.name, modifier = Modifier.weight(1f, fill = false), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The conflict icon shows only for active placements. The warning icon shows whenever
            // there are warnings.
            if (placement.conflictList.isNotEmpty() && placement.isActive) {
                Icon(Icons.Default.Report, contentDescription = "Konflikt boxa", tint = PlacementColors.red, modifier = Modifier.size(14.dp))
            }
            if (placement.warningList.isNotEmpty()) {
                Icon(Icons.Default.Warning, contentDescription = "Opozorilo", tint = PlacementColors.orange, modifier = Modifier.size(14.dp))
            }
            Spacer(modifier = Modifier.weight(1f))
            PlacementStatusBadge(placement.status)
        }
        Text("Obratovanje ${PlacementDay.formatRange(placement.operatingFrom, placement.operatingTo)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            listOfNotNull(placement.city, PlacementCatalog.country(placement.country), placement.boxSerialNumber?.let { "box $it" }).joinToString(" · "),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Only active placements get the timeline bar.
        if (placement.isActive) {
            PlacementMiniBar(placement.dates, today, Modifier.padding(top = 2.dp))
        }
    }
}

// Timeline bar with setup, operating and teardown segments, plus a marker for today.
@Composable
fun PlacementMiniBar(dates: PlacementDates, today: String, modifier: Modifier = Modifier) {
    val track = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    Canvas(modifier = modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(50))) {
        // Total span in days from setup start to teardown end, inclusive of both ends. It is
        // clamped to at least 1 so the division below never divides by zero. Example: setup from
        // day 0 to teardown end on day 8 gives 9 days; on a 180px bar, unit is 20px.
        val total = max(1, PlacementDay.between(dates.setupFrom, dates.teardownTo) + 1).toFloat()
        val unit = size.width / total
        // Continuing the example with operating from day 2 to day 6 and teardown from day 7: setup
        // takes 2 units (0 to 40px), operating takes 5 units (40 to 140px), and teardown starts at
        // 7 units (140px) and runs to the bar's end.
        val setupSize = PlacementDay.between(dates.setupFrom, dates.operatingFrom) * unit
        val operatingSize = (PlacementDay.between(dates.operatingFrom, dates.operatingTo) + 1) * unit
        val teardownOffset = PlacementDay.between(dates.setupFrom, dates.teardownFrom) * unit
        // Drawing order matters: the track goes first, and each later segment paints over it.
        // Widths are clamped at zero, so out-of-order dates draw nothing instead of negative
        // rectangles.
        drawRect(track)
        drawRect(PlacementColors.setup, topLeft = androidx.compose.ui.geometry.Offset(0f, 0f), size = androidx.compose.ui.geometry.Size(max(setupSize, 0f), size.height))
        drawRect(PlacementColors.operating, topLeft = androidx.compose.ui.geometry.Offset(setupSize, 0f), size = androidx.compose.ui.geometry.Size(max(operatingSize, 0f), size.height))
        drawRect(PlacementColors.teardown, topLeft = androidx.compose.ui.geometry.Offset(teardownOffset, 0f), size = androidx.compose.ui.geometry.Size(max(size.width - teardownOffset, 0f), size.height))
        // This is an inclusive range check on the date strings, so today is marked only from setup
        // start to teardown end. Example: today on day 3 draws the 2dp marker at x = 60px.
        if (today in dates.setupFrom..dates.teardownTo) {
            val x = PlacementDay.between(dates.setupFrom, today) * unit
            drawRect(PlacementColors.red, topLeft = androidx.compose.ui.geometry.Offset(x, 0f), size = androidx.compose.ui.geometry.Size(2.dp.toPx(), size.height))
        }
    }
}

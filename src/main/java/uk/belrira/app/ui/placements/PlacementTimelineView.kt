/*
 * Renders the placement timeline as one lazily scrolled list where every item is a fixed-height
 * row: a name panel with title and optional subtitle, a divider, then a canvas cell for the row's
 * day spans. Each row's spans come from rowGeometry and its accessibility text from
 * accessibilityText, both remembered so they are rebuilt only when their inputs change. Canvas
 * taps go with their coordinates to onPlacementTimelineRowTap, together with the open-placement
 * and open-day callbacks. The zoom sets one day's width, and every row gets the same scroll state,
 * text measurer and colours.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** The "Časovnica" layout: names panel on the left, day grid on the right.
 *  Each row is a Row so the name column and the day-grid cell sit side by side within ONE LazyColumn item
 *  (one LazyListState, one vertical scroll) and every row is the same height. */
@Composable
private fun PlacementTimelineView(
    rows: List<PlacementTimelineRow>,
    zoom: PlacementTimelineZoom,
    geo: TimelineGeometry,
    scroll: TimelineScrollState,
    rangeFrom: String,
    onOpenPlacement: (String) -> Unit,
    onOpenDay: (String, String) -> Unit,
) {
    // Per-day width from the zoom, e.g. WEEK gives 24.dp, so a seven-day span is 168.dp wide.
    val dayWidth = zoom.dayWidthDp.dp
    val tenDp = 10.dp
    val eighteenDp = 18.dp
    // A single measurer is created here and shared by every row.
    val measurer = rememberTextMeasurer()
    // Theme colours are read once in composable scope and passed down to each row's canvas.
    val surface = MaterialTheme.colorScheme.surface
    val onSurface = MaterialTheme.colorScheme.onSurface
    val muted = MaterialTheme.colorScheme.onSurfaceVariant

    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(bottom = 24.dp)) {
            // The stable key keeps each item's remembered values tied to its row; LazyColumn
            // rejects duplicate keys at runtime.
            items(rows, key = { it.key }) { row ->
                val geometry = remember(row, geo) { rowGeometry(row, geo) }
                val accessibility = remember(row) { accessibilityText(row) }
                // The fixed height keeps the name panel and canvas cell the same height in every
                // row.
                Row(Modifier.fillMaxWidth().height(rowHeight), verticalAlignment = Alignment.Top) {
                    Column(
                        modifier = Modifier.width(nameWidth).fillMaxHeight().background(surface).padding(horizontal = 8.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = row.title,
                            style = MaterialTheme.typography.labelMedium,
                            color = if (row.isActive) onSurface else muted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // With no subtitle, only the title appears, centred vertically.
                        row.subtitle?.let {
                            Text(
                                text = it,
                                style = MaterialTheme.typography.labelSmall,
                                color = muted,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    VerticalDivider()
                    // The handler is keyed on every value it captures, so it never acts on a stale
                    // row, range or callback.
                    val onTap = remember(dayWidth, geo, rangeFrom, tenDp, eighteenDp, onOpenPlacement, onOpenDay, row) {
                        { x: Float, y: Float ->
                            onPlacementTimelineRowTap(row, x, y, dayWidth, geo, rangeFrom, tenDp, eighteenDp, onOpenPlacement, onOpenDay)
                        }
                    }
                    // weight(1f) gives the canvas the width left after the name column and
                    // divider.
                    TimelineRowCanvas(
                        geo = geo, geometry = geometry, zoom = zoom, dayWidth = dayWidth, scroll = scroll,
                        measurer = measurer, surface = surface, onSurface = onSurface, accessibility = accessibility,
                        onTap = onTap,
                        modifier = Modifier.weight(1f),
                    )
                }
                // The divider sits below the fixed-height row, so each item is slightly taller
                // than rowHeight.
                HorizontalDivider()
            }
        }
    }
}

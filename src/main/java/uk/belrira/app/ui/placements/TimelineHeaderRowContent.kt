/*
 * Draws the timeline header as one lazy-list item: a row holding blank name-column space, a
 * vertical divider and the header canvas, then a horizontal divider. It only takes colours,
 * geometry, zoom, day width, scroll state and the text measurer, and passes them unchanged to
 * TimelineHeaderCanvas.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextMeasurer

/**
 * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list item's
 * content.
 */
@Composable
private fun LazyItemScope.TimelineHeaderRowContent(
    surface: Color,
    geometry: TimelineGeometry,
    zoom: PlacementTimelineZoom,
    dayWidth: Float,
    scroll: TimelineScrollState,
    measurer: TextMeasurer,
    onSurface: Color,
    muted: Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(headerHeight)
            .background(surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Leaves nameWidth of empty space at the start so the canvas begins after that column.
        Spacer(Modifier.width(nameWidth))
        VerticalDivider()
        // weight(1f) gives the canvas all the width left after the spacer and divider.
        TimelineHeaderCanvas(
            geo = geometry,
            zoom = zoom,
            dayWidth = dayWidth,
            scrollState = scroll,
            measurer = measurer,
            monthColor = onSurface,
            labelColor = muted,
            modifier = Modifier.weight(1f),
        )
    }
    // Placed outside the Row, so it is emitted below the header within the same item.
    HorizontalDivider()
}

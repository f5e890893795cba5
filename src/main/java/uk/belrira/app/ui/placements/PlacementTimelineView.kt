/*
 * Renders the placement timeline as one lazily scrolled list where every item is a fixed-height
 * row: a name panel with title and optional subtitle, a divider, then a canvas cell for the row's
 * day spans. Each row's spans come from rowGeometry and its accessibility text from
 * accessibilityText, both remembered so they are rebuilt only when their inputs change. Canvas
 * taps go with their coordinates to handleTap, together with the open-placement and open-day
 * callbacks. The zoom sets one day's width, and every row gets the same scroll state,
 * text measurer and colours.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil
import kotlin.math.floor
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay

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
    val density = LocalDensity.current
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
            items(rows, key = { it.id }) { row ->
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
                            with(density) {
                                handleTap(row, dayWidth.toPx(), geo, rangeFrom, tenDp.toPx(), eighteenDp.toPx(),
                                    { p -> onOpenPlacement(p.id) }, { r, d -> r.location?.let { onOpenDay(it.id, d) } }, x, y)
                            }
                        }
                    }
                    // weight(1f) gives the canvas the width left after the name column and
                    // divider.
                    TimelineRowCanvas(
                        geo = geo, row = geometry, zoom = zoom, dayWidth = with(density) { dayWidth.toPx() }, scrollState = scroll,
                        measurer = measurer, cellColor = surface, gridColor = onSurface, description = accessibility,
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

/*
 * Draws a horizontally scrollable Gantt timeline of placements per location, in which a fixed name
 * column sits beside canvases that all read one shared horizontal offset. PlacementTimelineView
 * builds a TimelineGeometry from the range strings. rowGeometry turns each row's dates into
 * day-index spans, and TimelineRowCanvas draws only the days between a first and a last visible
 * index derived from that offset. A tap comes back as a content-space x and y, and handleTap maps
 * it to a day and then to a placement, a location day or a fallback placement. accessibilityText
 * gives each row one spoken summary, and TimelineLegend explains the colours used by the canvases.
 */

/**
 * Width of the fixed left column; the visible timeline width used for centring on today is the box
 * width minus this value, and the header uses the same width so its day columns line up with the
 * rows.
 */
internal val nameWidth = 118.dp
/**
 * Must hold both bands of a row canvas: the top strip (4dp to 17dp) and the placement bar (20dp to
 * 34dp).
 */
private val rowHeight = 38.dp
/**
 * Holds month labels centred within the top 16dp in week zoom and day numbers centred at 24dp.
 */
internal val headerHeight = 34.dp

/**
 * Gantt časovnica postavitev po lokacijah. Glava mesecev je pripeta na vrhu,
 * ime lokacije ostane ob levem robu med vodoravnim premikanjem.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PlacementTimelineView(
    rows: List<PlacementTimelineRow>,
    rangeFrom: String,
    rangeTo: String,
    today: String,
    zoom: PlacementTimelineZoom,
    onOpenPlacement: (PlacementDTO) -> Unit,
    onOpenDay: (PlacementTimelineRow, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed only on the range and today, because zoom changes pixels per day and leaves the day
    // indices unchanged.
    val geo = remember(rangeFrom, rangeTo, today) { TimelineGeometry(rangeFrom, rangeTo, today) }
    val density = LocalDensity.current
    // Every x position is dayIndex * dayWidthPx; for example, 12dp per day at density 2 gives
    // 24px, so day 10 starts at 240px.
    val dayWidthPx = with(density) { zoom.dayWidthDp.dp.toPx() }
    // One instance per composition, passed to the header and to every row, so all canvases read
    // the same offset.
    val scroll = remember { TimelineScrollState() }
    // One measurer, holding up to 64 cached layouts, is shared by the header and all row canvases.
    val measurer = rememberTextMeasurer(cacheSize = 64)
    val surfaceColor = MaterialTheme.colorScheme.surface
    val lineColor = MaterialTheme.colorScheme.onSurface
    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant
    // Toleranca klika ob robovih postavitve in meja zgornjega pasu vrstice.
    val tenDp = with(density) { 10.dp.toPx() }
    val eighteenDp = with(density) { 18.dp.toPx() }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // The name column is excluded, and the value is held at 1px or more when the box is
        // narrower than that column.
        val visibleWidthPx = with(density) { (maxWidth - nameWidth).toPx() }.coerceAtLeast(1f)
        // Ob vsakem odpiranju in spremembi zooma skoči na približek današnjega dne.
        LaunchedEffect(geo.totalDays, dayWidthPx, visibleWidthPx) {
            // Centres the middle of today's cell. Example: todayIndex 40, 20px days and a 300px
            // view give 810 - 150 = 660, which is then clamped to [0, 60*20 - 300 = 900] for 60
            // days. This reruns and overrides the user's scroll whenever the range length, zoom or
            // width changes.
            val target = ((geo.todayIndex + 0.5f) * dayWidthPx - visibleWidthPx / 2f)
                .coerceIn(0f, (geo.totalDays * dayWidthPx - visibleWidthPx).coerceAtLeast(0f))
            scroll.maxOffset = (geo.totalDays * dayWidthPx - visibleWidthPx).coerceAtLeast(0f)
            scroll.offset = target
        }

        // The horizontal scrollable sits on the whole list, so a sideways drag anywhere, including
        // over the name column, moves the shared offset, while vertical scrolling stays with the
        // LazyColumn.
        LazyColumn(
            // Vodoravni premik si delijo vse vrstice prek skupnega stanja.
            modifier = Modifier
                .fillMaxSize()
                .scrollable(scroll.scrollable, Orientation.Horizontal),
        ) {
            // The surface background keeps rows that scroll under the pinned header from showing
            // through it.
            stickyHeader(key = "timeline-header") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(headerHeight)
                        .background(surfaceColor),
                ) {
                    // Same width as the row titles, so the header canvas and the row canvases
                    // start at the same x.
                    Box(
                        modifier = Modifier.width(nameWidth).fillMaxHeight().padding(horizontal = 12.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Text(
                            "LOKACIJE",
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            color = labelColor,
                        )
                    }
                    // weight(1f) gives the header canvas the same remaining width as each row
                    // canvas, so its visible-day bounds match theirs.
                    TimelineHeaderCanvas(
                        geo = geo,
                        zoom = zoom,
                        dayWidth = dayWidthPx,
                        scrollState = scroll,
                        measurer = measurer,
                        monthColor = lineColor,
                        labelColor = labelColor,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // LazyColumn needs unique keys, so two rows with the same id would fail; the key keeps
            // item state tied to its row when the list changes.
            items(rows, key = { it.id }) { row ->
                Row(modifier = Modifier.fillMaxWidth().height(rowHeight)) {
                    // The title lies outside the translated canvas, so it stays fixed while days
                    // scroll.
                    Text(
                        text = row.title,
                        modifier = Modifier
                            .width(nameWidth)
                            .fillMaxHeight()
                            .background(surfaceColor)
                            .padding(horizontal = 12.dp)
                            .wrapContentHeight(Alignment.CenterVertically),
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Medium,
                        color = labelColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Span geometry and the spoken text are recomputed whenever this item
                    // recomposes; the tap handler captures this row for handleTap.
                    TimelineRowCanvas(
                        geo = geo,
                        row = rowGeometry(row, geo),
                        zoom = zoom,
                        dayWidth = dayWidthPx,
                        scrollState = scroll,
                        measurer = measurer,
                        cellColor = surfaceColor,
                        gridColor = lineColor,
                        description = accessibilityText(row),
                        onTap = TimelineTapHandler(row, dayWidthPx, geo, rangeFrom, tenDp, eighteenDp, onOpenPlacement, onOpenDay),
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // The legend is the last list item, so it scrolls vertically with the rows but is
            // never shifted horizontally.
            item(key = "timeline-legend") {
                TimelineLegend()
            }
        }
    }
}

// Receives x already in content space (the row canvas adds the scroll offset), so dividing by
// the day width yields an absolute day index. The checks run in order: a placement hit in the
// lower band, then the location's day, then the row's first placement.
internal fun handleTap(
    row: PlacementTimelineRow,
    dayWidth: Float,
    geometry: TimelineGeometry,
    rangeFrom: String,
    tenDp: Float,
    eighteenDp: Float,
    onOpenPlacement: (PlacementDTO) -> Unit,
    onOpenDay: (PlacementTimelineRow, String) -> Unit,
    x: Float,
    y: Float,
) {
    // Taps past either end snap to the first or last day; for example, x = 250 with 24px days
    // gives index 10.
    val idx = (x / dayWidth).toInt().coerceIn(0, geometry.totalDays - 1)
    val day = PlacementDay.addDays(rangeFrom, idx)
    // Pri ozkih dnevih se interval postavitve razširi za toleranco klika;
    // klik v zgornji pas (obratovanje) odpre dan lokacije.
    val tolerance = maxOf(0, ceil(tenDp / dayWidth).toInt())
    // Taps above 18dp fall in the top strip (history, forecast, teams), so they skip the
    // placement hit test.
    if (y >= eighteenDp) {
        // Dates are compared as strings, so this test relies on day strings sorting in date
        // order. When widened windows overlap, the first placement in list order wins.
        val hit = row.placements.firstOrNull { p ->
            PlacementDay.addDays(p.setupFrom, -tolerance) <= day &&
                day <= PlacementDay.addDays(p.teardownTo, tolerance)
        }
        if (hit != null) {
            onOpenPlacement(hit)
            return
        }
    }
    // Rows with a location open that day, including lower-band taps that missed every
    // placement.
    if (row.location != null) {
        onOpenDay(row, day)
        return
    }
    // A row without a location opens its first placement wherever it was tapped; an empty
    // placement list does nothing.
    row.placements.firstOrNull()?.let { onOpenPlacement(it) }
}

/**
 * Glava z meseci (pri tedenskem zoomu tudi s številkami dni), zamaknjena za
 * skupni vodoravni odmik časovnice.
 */
@Composable
internal fun TimelineHeaderCanvas(
    geo: TimelineGeometry,
    zoom: PlacementTimelineZoom,
    dayWidth: Float,
    scrollState: TimelineScrollState,
    measurer: TextMeasurer,
    monthColor: Color,
    labelColor: Color,
    modifier: Modifier = Modifier,
) {
    val monthStyle = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.SemiBold, color = labelColor)
    // No colour is set here, because each day number sets its colour and weight through copy
    // below.
    val dayStyle = TextStyle(fontSize = 9.sp)
    Canvas(modifier = modifier.fillMaxHeight().clipToBounds()) {
        val scrollOffset = scrollState.offset
        // Visible days are padded by one on each side. Example: offset 250, 24px days and a 300px
        // width give first = 10 - 1 = 9 and last = ceil(550/24) + 1 = 24.
        val first = floor(scrollOffset / dayWidth).toInt() - 1
        val last = ceil((size.width + scrollOffset) / dayWidth).toInt() + 1
        // Shifting by the negative offset lets content x = index * dayWidth land at the right
        // screen position.
        translate(left = -scrollOffset) {
            for (month in geo.months) {
                val x = month.startDay * dayWidth
                val width = month.days * dayWidth
                // Skips months that lie entirely outside the padded visible days; a month covers
                // startDay up to startDay + days.
                if (month.startDay + month.days < first || month.startDay > last) continue
                drawRect(monthColor.copy(alpha = 0.15f), Offset(x, 0f),
                    Size(0.5.dp.toPx(), size.height))
                // Oznaka meseca: pri tedenskem zoomu na sredino zgornjega pasu,
                // sicer na sredino celotne glave.
                val maxw = (width - 4.dp.toPx()).toInt().coerceAtLeast(0)
                // The label is limited to the month's width minus 4dp and clipped, so narrow
                // months show a cut or empty label (maxw becomes 0 below 4dp).
                val mres = measurer.measure(
                    month.label, monthStyle,
                    overflow = TextOverflow.Clip, maxLines = 1,
                    constraints = Constraints(maxWidth = maxw),
                )
                // Height of the band in which the label is centred: the top 16dp in week zoom,
                // which leaves room for day numbers at 24dp, or else the whole header.
                val my = if (zoom == PlacementTimelineZoom.WEEK) 16.dp.toPx() else size.height
                drawText(mres,
                    topLeft = Offset(x + 4.dp.toPx(), (my - mres.size.height) / 2f))
            }
            if (zoom == PlacementTimelineZoom.WEEK) {
                // Bounds are clamped to 0, to totalDays - 1, to last and to the end of dayNumbers;
                // if first exceeds the upper bound, the range is empty and nothing is drawn.
                for (i in maxOf(0, first)..minOf(geo.totalDays - 1, minOf(last,
                    geo.dayNumbers.size - 1)
                )) {
                    val isToday = i == geo.todayIndex
                    // Today's red takes precedence over weekend dimming.
                    val nColor = when {
                        isToday -> PlacementColors.red
                        geo.weekend[i] -> labelColor.copy(alpha = 0.55f)
                        else -> labelColor
                    }
                    val font = if (isToday) FontWeight.Bold else FontWeight.Normal
                    val res = measurer.measure(
                        geo.dayNumbers[i].toString(),
                        dayStyle.copy(color = nColor, fontWeight = font),
                    )
                    // Centred horizontally in the day cell and vertically on 24dp.
                    drawText(res, topLeft = Offset(
                        i * dayWidth + dayWidth / 2f - res.size.width / 2,
                        24.dp.toPx() - res.size.height / 2,
                    ))
                }
            }
        }
    }
}

/**
 * Celotna vrstica je narisana v enem Canvasu: v zgornjem pasu dejansko
 * obratovanje, napoved in ekipe, spodaj intervali postavitev, čez vse pa
 * oznaka današnjega dne.
 */
@Composable
private fun TimelineRowCanvas(
    geo: TimelineGeometry,
    row: RowGeometry,
    zoom: PlacementTimelineZoom,
    dayWidth: Float,
    scrollState: TimelineScrollState,
    measurer: TextMeasurer,
    cellColor: Color,
    gridColor: Color,
    description: String,
    onTap: (x: Float, y: Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // White text is drawn over the coloured bars; teamStyleSys uses the team colour instead,
    // because non-setup team cells have a surface fill.
    val barLabelStyle = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.SemiBold, color = Color.White)
    val teamStyle = TextStyle(fontSize = 8.sp, fontWeight = FontWeight.Bold, color = Color.White)
    val teamStyleSys = TextStyle(fontSize = 8.sp, fontWeight = FontWeight.Bold, color = PlacementColors.team)
    Canvas(
        modifier
            .fillMaxHeight()
            .clipToBounds()
            .pointerInput(row, dayWidth) {
                // pointerInput restarts when the row or day width changes. The offset is read at
                // tap time, so x reaches handleTap in content space.
                detectTapGestures { pos ->
                    // Klik mora delovati tudi pri premaknjeni vsebini.
                    onTap(pos.x + scrollState.offset, pos.y)
                }
            }
            // Dostopnost opiše celotno vrstico z enim besedilom.
            .semantics { contentDescription = description },
    ) {
        val scrollOffset = scrollState.offset
        // Top strip: 4dp to 17dp for history, forecast and teams. Placement bar: 20dp to 34dp.
        val stripeTop = 4.dp.toPx()
        val segmentHeight = 13.dp.toPx()
        val labelTop = 20.dp.toPx()
        val segmentHeightPlacement = 14.dp.toPx()
        val radius = CornerRadius(3.dp.toPx())
        // Keeps one-day spans visible at tiny zooms.
        val minSpanWidth = 2.dp.toPx()
        fun dx(i: Int) = i * dayWidth
        // Spans are inclusive: 3..5 covers 3 days, so at 1px per day it would be 3px before the
        // 2dp minimum applies.
        fun spanWidth(span: IntRange) = maxOf((span.last - span.first + 1) * dayWidth, minSpanWidth)
        // Inclusive overlap test against the padded visible days.
        fun isVisible(span: IntRange, first: Int, last: Int) =
            span.last >= first && span.first <= last

        // Same padded visible-day bounds as the header canvas.
        val first = floor(scrollOffset / dayWidth).toInt() - 1
        val last = ceil((size.width + scrollOffset) / dayWidth).toInt() + 1
        translate(left = -scrollOffset) {
            // Vikendi in mesečne meje.
            if (zoom.dayWidthDp >= 9f) {
                // Shading is skipped at zooms below 9dp per day, and the loop is clamped because
                // first can be -1.
                for (i in maxOf(0, first)..minOf(geo.totalDays - 1, last)) {
                    if (geo.weekend[i]) {
                        drawRect(gridColor.copy(alpha = 0.04f),
                            Offset(dx(i), 0f), Size(dayWidth, size.height))
                    }
                }
            }
            for (month in geo.months) {
                // Unlike the header, a month line is drawn only when its start day itself is
                // visible.
                if (month.startDay < first || month.startDay > last) continue
                drawRect(gridColor.copy(alpha = 0.1f), Offset(dx(month.startDay), 0f),
                    Size(0.5.dp.toPx(), size.height))
            }

            // Dejansko obratovanje: polprosojen barvni pas v zgornjem pasu.
            for (span in row.history) {
                // rowGeometry has already cut history spans off at today, so this strip never
                // reaches into the future.
                if (!isVisible(span, first, last)) continue
                drawRoundRect(
                    PlacementColors.operating.copy(alpha = 0.55f),
                    Offset(dx(span.first), stripeTop),
                    Size(spanWidth(span), segmentHeight),
                    radius,
                )
            }
            // Napoved pričakovanega obratovanja iz prejšnjih sezon: rahlo
            // obarvan, črtkan obris.
            for (span in row.forecast) {
                if (!isVisible(span, first, last)) continue
                // Inset by half the 1.5dp stroke, so the dashed outline stays inside the span's
                // bounds.
                val inset = 0.75.dp.toPx()
                val topLeft = Offset(dx(span.first) + inset, stripeTop + inset)
                // This local size shadows the canvas size only inside this loop; later code uses
                // the canvas size again.
                val size = Size(spanWidth(span) - 2f * inset, segmentHeight - 2f * inset)
                drawRoundRect(
                    PlacementColors.forecast.copy(alpha = 0.15f),
                    topLeft, size, radius,
                )
                // The outline is drawn over the faint fill, using the same rectangle.
                drawRoundRect(
                    PlacementColors.forecast.copy(alpha = 0.85f),
                    topLeft, size, radius,
                    style = Stroke(
                        width = 1.5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx())),
                    ),
                )
            }

            for (p in row.placements) {
                // Inactive placements are drawn at 30% alpha.
                val active = p.placement.isActive
                val segs = listOf(
                    p.setup to PlacementColors.setup,
                    p.operating to PlacementColors.operating,
                    p.teardown to PlacementColors.teardown,
                )
                for ((span, color) in segs) {
                    // A phase is skipped when geo.span gave no range for it or when it lies
                    // outside the visible days.
                    if (span == null || !isVisible(span, first, last)) continue
                    drawRoundRect(
                        if (active) color else color.copy(alpha = 0.3f),
                        Offset(dx(span.first), labelTop),
                        Size(spanWidth(span), segmentHeightPlacement),
                        radius,
                    )
                }
                // whole runs from setupFrom to teardownTo; without it, the conflict outline and
                // the label are skipped for this placement.
                val whole = p.whole ?: continue
                if (!isVisible(whole, first, last)) continue
                // Konflikt: rdeč obris čez celoten obseg postavitve.
                if (p.placement.conflictList.isNotEmpty() && p.placement.isActive) {
                    // Uses the exact day width with no 2dp minimum, and only when the placement is
                    // active.
                    drawRoundRect(
                        PlacementColors.red,
                        Offset(dx(whole.first), labelTop),
                        Size((whole.last - whole.first + 1) * dayWidth, segmentHeightPlacement),
                        radius,
                        style = Stroke(width = 1.5.dp.toPx()),
                    )
                }
                // Ime je v intervalu obratovanja, če je širši od 44 dp.
                val operating = p.operating ?: continue
                // Example: 5 operating days at 10px give 50px; at density 1 that passes the 44px
                // check, and the label gets at most 42px.
                val opWidth = (operating.last - operating.first + 1) * dayWidth
                if (opWidth > 44.dp.toPx()) {
                    val res = measurer.measure(
                        p.placement.name, barLabelStyle,
                        overflow = TextOverflow.Clip, maxLines = 1,
                        constraints = Constraints(
                            maxWidth = (opWidth - 8.dp.toPx()).toInt().coerceAtLeast(0)),
                    )
                    // The label starts 4dp inside the operating segment and is centred vertically
                    // in the bar.
                    val x = dx(operating.first) + 4.dp.toPx()
                    drawText(res, topLeft = Offset(x,
                        labelTop + (segmentHeightPlacement - res.size.height) / 2f))
                }
            }

            // Ekipi postavitve in razstavitve kot črke ekipe v mreži dneva.
            for (cell in row.teams) {
                if (cell.day < first || cell.day > last) continue
                // At least 8dp wide and centred on the day, so at narrow zooms a cell spills into
                // its neighbours.
                val cellWidth = maxOf(dayWidth, 8.dp.toPx())
                val cellX = dx(cell.day) + dayWidth / 2f - cellWidth / 2f
                // Entries share the strip height; two teams give 6.5dp each. groupBy in
                // rowGeometry never yields an empty group, so this never divides by zero.
                val cellH = segmentHeight / cell.entries.size
                for ((idx, entry) in cell.entries.withIndex()) {
                    val top = stripeTop + idx * cellH
                    val topLeft = Offset(cellX, top)
                    val sizeC = Size(cellWidth, cellH)
                    // The "setup" task gets a filled cell with a white letter; every other task
                    // gets a surface-filled cell with a team-coloured outline and letter.
                    if (entry.task == "setup") {
                        drawRect(PlacementColors.team, topLeft, sizeC)
                    } else {
                        drawRect(cellColor, topLeft, sizeC)
                        val inset = 0.75.dp.toPx()
                        drawRect(
                            PlacementColors.team,
                            Offset(topLeft.x + inset, topLeft.y + inset),
                            Size(sizeC.width - 2 * inset, sizeC.height - 2 * inset),
                            style = Stroke(width = 1.5.dp.toPx()),
                        )
                    }
                    // Letters appear only in cells at least 12dp wide and 8dp high, so with two
                    // teams on one day (6.5dp each) no letters are drawn.
                    if (cellWidth >= 12.dp.toPx() && cellH >= 8.dp.toPx()) {
                        val res = measurer.measure(
                            entry.team,
                            if (entry.task == "setup") teamStyle else teamStyleSys,
                        )
                        drawText(res, topLeft = Offset(
                            topLeft.x + (sizeC.width - res.size.width) / 2f,
                            topLeft.y + (sizeC.height - res.size.height) / 2f,
                        ))
                    }
                }
            }

            // Navpična rdeča črta za današnji dan.
            if (geo.todayIndex in 0..<geo.totalDays) {
                // Drawn last so it lies over everything else: a 1.5dp line centred in today's
                // cell.
                drawRect(PlacementColors.red,
                    Offset(dx(geo.todayIndex) + dayWidth / 2f - 0.75.dp.toPx(), 0f),
                    Size(1.5.dp.toPx(), size.height))
            }
        }
    }
}

/** Preračuna intervale vrstice v indekse dni časovnice. */
internal fun rowGeometry(
    row: PlacementTimelineRow,
    geo: TimelineGeometry,
): RowGeometry {
    // Obratovanje se riše zgolj do danes, čeprav okno sezone sega v prihodnost.
    val history = row.history?.drawPeriods
        ?.mapNotNull { geo.span(it.from, minOf(it.to, geo.today)) }
        ?: emptyList()
    // Unlike history, forecast spans are not cut off at today.
    val forecast = row.history?.forecast
        ?.mapNotNull { geo.span(it.from, it.to) }
        ?: emptyList()
    // Team days outside the range (again compared as strings) are dropped, and entries are sorted
    // by team so their stacking order is stable.
    return RowGeometry(
        history,
        forecast,
        row.placements.map { p ->
            PlacementSpans(
                placement = p,
                setup = geo.span(p.setupFrom, p.setupTo),
                operating = geo.span(p.operatingFrom, p.operatingTo),
                teardown = geo.span(p.teardownFrom, p.teardownTo),
                whole = geo.span(p.setupFrom, p.teardownTo),
            )
        },
        row.teamDays
            .filter { it.day in geo.rangeFrom..geo.rangeTo }
            .groupBy { it.day }
            .map { (day, entries) -> TeamCell(geo.index(day), entries.sortedBy { it.team }) },
    )
}

/**
 * Example output: "Title. Name: obratovanje <range>, <status>. trenutno obratuje", with one clause
 * for each placement.
 */
internal fun accessibilityText(row: PlacementTimelineRow): String {
    val parts = mutableListOf(row.title)
    for (p in row.placements) {
        parts += "${p.name}: obratovanje ${PlacementDay.formatRange(p.operatingFrom, p.operatingTo)}, " +
            PlacementCatalog.status(p.status)
    }
    // A null history counts as not open.
    if (row.history?.open == true) parts += "trenutno obratuje"
    return parts.joinToString(". ")
}

/**
 * Lists colour keys that mirror how the row canvas draws each element, wrapping them onto as many
 * lines as needed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TimelineLegend() {
    // List order sets the on-screen order of the legend.
    val entries = listOf(
        "postavitev" to LegendSwatch.SETUP,
        "obratovanje" to LegendSwatch.OPERATING,
        "razstavitev" to LegendSwatch.TEARDOWN,
        "dejansko obratovanje (zgoraj)" to LegendSwatch.HISTORY,
        "napoved iz prejšnjih sezon" to LegendSwatch.FORECAST,
        "ekipa A/B postavlja" to LegendSwatch.TEAM_SETUP,
        "ekipa A/B razstavlja" to LegendSwatch.TEAM_TEARDOWN,
        "konflikt boxa" to LegendSwatch.CONFLICT,
        "danes" to LegendSwatch.TODAY,
    )
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for ((label, swatch) in entries) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                LegendSwatchBox(swatch)
                Text(label, style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
private fun LegendSwatchBox(swatch: LegendSwatch) {
    // Each swatch is 18 x 10dp and drawn on its own canvas.
    Box(Modifier.size(18.dp, 10.dp), contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.fillMaxSize()) {
            val br = CornerRadius(2.dp.toPx())
            when (swatch) {
                LegendSwatch.SETUP -> drawRoundRect(PlacementColors.setup, cornerRadius = br)
                LegendSwatch.OPERATING -> drawRoundRect(PlacementColors.operating, cornerRadius = br)
                LegendSwatch.TEARDOWN -> drawRoundRect(PlacementColors.teardown, cornerRadius = br)
                LegendSwatch.HISTORY -> drawRoundRect(
                    PlacementColors.operating.copy(alpha = 0.55f), cornerRadius = br)
                // Outline only, with shorter dashes than the row forecast and no faint fill.
                LegendSwatch.FORECAST -> drawRoundRect(
                    PlacementColors.forecast, Offset(0.75.dp.toPx(), 0.75.dp.toPx()),
                    Size(size.width - 1.5.dp.toPx(), size.height - 1.5.dp.toPx()), br,
                    style = Stroke(
                        width = 1.5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(3.dp.toPx(), 2.dp.toPx())),
                    ))
                LegendSwatch.TEAM_SETUP -> drawRect(PlacementColors.team)
                // Same outline style as non-setup team cells in the rows, inset by half the
                // stroke.
                LegendSwatch.TEAM_TEARDOWN -> drawRect(
                    PlacementColors.team, Offset(0.75.dp.toPx(), 0.75.dp.toPx()),
                    Size(size.width - 1.5.dp.toPx(), size.height - 1.5.dp.toPx()),
                    style = Stroke(width = 1.5.dp.toPx()))
                LegendSwatch.CONFLICT -> drawRoundRect(PlacementColors.red, Offset(0.75.dp.toPx(), 0.75.dp.toPx()),
                    Size(size.width - 1.5.dp.toPx(), size.height - 1.5.dp.toPx()), br,
                    style = Stroke(width = 1.5.dp.toPx()))
                // A vertical bar at the swatch's centre stands for the today line.
                LegendSwatch.TODAY -> drawRect(PlacementColors.red,
                    Offset(size.width / 2f - 1.dp.toPx(), 0f),
                    Size(2.dp.toPx(), size.height))
            }
        }
    }
}

/*
 * Shows every surveillance camera in a scrolling list, grouped under one header per location, with
 * the locations ordered by sales revenue. On first composition and on each refresh request, the
 * camera service and the sales service load at the same time. The screen then groups the cameras,
 * ranks the groups with rankedGroups, and writes today's revenue into each header through
 * todayText. Each SurveillanceCameraRow hands its snapshot URL up through a callback into
 * selectedSnapshot, which is the only state the screen owns. A non-null value opens
 * SurveillanceSnapshotSheet, and closing the sheet resets it to null.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.coroutineScope
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.SalesService
import uk.belrira.app.core.api.services.SurveillanceCamerasService
import uk.belrira.app.core.api.services.SurveillanceGrouping
import uk.belrira.app.core.api.services.SurveillanceLocationGroup
import uk.belrira.app.core.contract.LocationSalesSummaryDTO
import uk.belrira.app.core.contract.SurveillanceCameraDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.RemoteImage
import uk.belrira.app.core.ui.StatusColors

/**
 * All registered surveillance cameras, grouped under a header per location.
 */
@Composable
fun SurveillanceCamerasScreen(onBack: () -> Unit) {
    // Both services are remembered, so they keep their loaded state across recompositions, and the
    // reload lambda below stays bound to the same instances.
    val container = LocalAppContainer.current
    val camerasService = remember { SurveillanceCamerasService(container.api, container.cache) }
    val salesService = remember { SalesService(container.api, container.cache) }

    val selectedSnapshotState = remember { mutableStateOf<String?>(null) }
    var selectedSnapshot by selectedSnapshotState

    // The camera list and the per-location sales summary load as sibling coroutines inside
    // coroutineScope, and reload returns only after both finish.
    val reload: suspend () -> Unit = remember(camerasService, salesService) {
        { coroutineScope { this.reload(camerasService, salesService) } }
    }
    // Keyed on Unit, so the initial load runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { reload() }
    // The same reload is passed on, so a refresh repeats both concurrent loads.
    RefreshOnRequest { reload() }

    val cameras = camerasService.cameras
    val locationSummary = salesService.locationSummary
    // Grouping and sorting are recomputed only when the cameras list or the summary object
    // changes.
    val grouped = remember(cameras, locationSummary) {
        rankedGroups(SurveillanceGrouping.groups(cameras), locationSummary)
    }

    Scaffold(
        topBar = {
            BelriraTopBar(title = "Nadzorne kamere", onBack = onBack) {
                // Read-only screen: no top-bar actions.
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Loading and error states replace the list only while no cameras are held yet, so a
            // failed or running refresh leaves already loaded groups visible.
            when {
                camerasService.isLoading && cameras.isEmpty() -> item(key = "loading") {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                camerasService.errorMessage != null && cameras.isEmpty() -> item(key = "error") {
                    ErrorStateItem(camerasService)
                }
                grouped.isEmpty() -> item(key = "empty") {
                    Text("Ni kamer", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                else -> grouped.forEach { group ->
                    item(key = "header-${group.id}") { GroupHeader(group, todayText(group, locationSummary)) }
                    // Item keys derive from group.id, so group ids must be unique within the list
                    // or the LazyColumn key scheme breaks.
                    item(key = "group-${group.id}") {
                        // All cameras of a group sit in one lazy item inside one card, so a large
                        // group is composed as a whole rather than row by row.
                        DashboardCardItem(group, selectedSnapshotState)
                    }
                }
            }
        }
    }

    // The dialog composes on top of the Scaffold whenever a URL is selected, and onClose clears
    // the selection to dismiss it.
    selectedSnapshot?.let { url -> SurveillanceSnapshotSheet(url, onClose = { selectedSnapshot = null }) }
}

/**
 * Orders location groups by today's revenue desc, then this month's desc, then alphabetically.
 * Groups without a sales row rank below all others.
 */
private fun rankedGroups(
    all: List<SurveillanceLocationGroup>,
    summary: LocationSalesSummaryDTO?,
): List<SurveillanceLocationGroup> {
    // With no summary loaded yet, groups keep the order that SurveillanceGrouping produced.
    if (summary == null) return all
    // Prefer EUR cents, else the net amount; the first row for a location wins.
    val byId = HashMap<String, Pair<Int, Int>>()
    // The EUR-or-net choice is made separately for today and for month. A row can therefore rank
    // by EUR today but by net amount for the month.
    for (r in summary.rows) {
        byId.putIfAbsent(
            r.locationId,
            (r.todayEurCents ?: r.todayNetAmountCents) to (r.monthEurCents ?: r.monthNetAmountCents),
        )
    }
    // A missing location sorts as (Int.MIN_VALUE, Int.MIN_VALUE), which the descending comparisons
    // place after every real amount.
    val unranked = Int.MIN_VALUE to Int.MIN_VALUE
    // Example: A=(500, 2000), B=(500, 9000), C with no row. Today ties at 500, so month decides B
    // before A, and C comes last. sortedWith is stable, so names equal ignoring case keep their
    // input order.
    return all.sortedWith { a, b ->
        val (ta, ma) = byId[a.id] ?: unranked
        val (tb, mb) = byId[b.id] ?: unranked
        when {
            // Comparing b against a, rather than a against b, makes both amount keys descending.
            ta != tb -> tb.compareTo(ta)
            ma != mb -> mb.compareTo(ma)
            else -> a.locationName.lowercase().compareTo(b.locationName.lowercase())
        }
    }
}

/** Today's revenue text for the group's location — EUR when priced, else the row's own currency.
 * Null when there is no summary or this location has no sales row.
 */
internal fun todayText(group: SurveillanceLocationGroup, summary: LocationSalesSummaryDTO?): String? {
    // find takes the first matching row, the same row rankedGroups keeps with putIfAbsent, so the
    // header and the ordering agree.
    val row = summary?.rows?.find { it.locationId == group.id } ?: return null
    // The currency label follows whichever amount was chosen: EUR for the EUR figure, the row's
    // own currency for the net figure.
    return DashboardFormatters.moneyWhole(
        row.todayEurCents ?: row.todayNetAmountCents,
        if (row.todayEurCents != null) "EUR" else row.currency,
    )
}

/**
 * Header line for one location group: the uppercased name (ellipsized to one line), the optional
 * revenue text, and the online status pinned to the end.
 */
@Composable
internal fun GroupHeader(group: SurveillanceLocationGroup, todayText: String?) {
    // A weighted filler pushes the online status to the trailing edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = group.locationName.uppercase(),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Today's revenue for this location, when known.
        todayText?.let {
            // The revenue text is limited to one line but sets no overflow, unlike the name before
            // it.
            Text(
                text = it,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold).tabular(),
                maxLines = 1,
            )
        }
        Box(Modifier.weight(1f))
        // Status color comes from locationOnline alone, green for online and orange for offline,
        // not from camera snapshots.
        Text(
            text = if (group.locationOnline) "Online" else "Offline",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            color = if (group.locationOnline) StatusColors.green else StatusColors.orange,
        )
    }
}

/**
 * One surveillance camera row: IP (or MAC) header with snapshot age + inline snapshot thumbnail.
 * Tapping the thumbnail opens it in a full-screen sheet.
 */
@Composable
fun SurveillanceCameraRow(camera: SurveillanceCameraDTO, onSnapshotTap: (String) -> Unit) {
    // Staleness is computed once and drives both the header text and whether the thumbnail is
    // shown.
    val stale = DashboardFormatters.isSnapshotStale(camera.lastSnapshotAt)
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // ifEmpty falls back to the MAC address only when lastSeenIp is an empty string.
            Text(
                text = camera.lastSeenIp.ifEmpty { camera.macAddress },
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                modifier = Modifier.weight(1f),
            )
            // A stale snapshot marks the camera as offline.
            if (stale) {
                Text(text = "Kamere offline", style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold), color = StatusColors.orange)
            } else {
                // When snapshotAge yields null, the header shows nothing on the trailing side.
                DashboardFormatters.snapshotAge(camera.lastSnapshotAt)?.let {
                    Text(text = it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // Copying the property to a local val lets the non-null check smart-cast it for
        // RemoteImage and the click lambda.
        val snapshot = camera.lastSnapshotUrl
        // A stale camera shows the placeholder even when it still has a snapshot URL, so old
        // frames are never displayed.
        if (!snapshot.isNullOrEmpty() && !stale) {
            // clip comes before clickable, so the touch feedback stays inside the rounded corners.
            RemoteImage(
                url = snapshot,
                contentDescription = "Posnetek kamere",
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 120.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onSnapshotTap(snapshot) },
                scale = ContentScale.FillWidth,
            )
        } else {
            // The placeholder uses the same minimum height and corner radius as the thumbnail, so
            // rows keep a steady size.
            SnapshotPlaceholder()
        }
    }
}

@Composable
private fun SnapshotPlaceholder() {
    // The background is onSurfaceVariant at 12% alpha, drawn in the rounded shape, so it adapts to
    // the theme.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp)
            .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.VideocamOff, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("Ni posnetka", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Full-screen black dialog showing one snapshot URL, with a title bar and a close button over the
 * image.
 */
@Composable
fun SurveillanceSnapshotSheet(url: String, onClose: () -> Unit) {
    val context = LocalContext.current
    // Default width is turned off so the dialog can fill the screen. decorFitsSystemWindows=false
    // lets it draw under the system bars, which is why the title row adds statusBarsPadding.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
            // Coil loads the URL with a crossfade and shows a white spinner while loading or white
            // error text on failure. ContentScale.Fit letterboxes the whole frame on black.
            SubcomposeAsyncImage(
                model = ImageRequest.Builder(context).data(url).crossfade(true).build(),
                contentDescription = "Posnetek",
                modifier = Modifier.fillMaxSize(),
                loading = { Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = Color.White) } },
                error = { Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Napaka slike", color = Color.White, style = MaterialTheme.typography.bodySmall) } },
                contentScale = ContentScale.Fit,
            )
            // Declared after the image, so the Box draws the title row on top of it.
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Posnetek", style = MaterialTheme.typography.titleMedium, color = Color.White, modifier = Modifier.weight(1f).padding(start = 12.dp))
                // The close button calls the same onClose as a dismiss request, so both paths
                // clear the selection the same way.
                TextButton(onClick = onClose) { Text("Zapri", color = Color.White) }
            }
        }
    }
}

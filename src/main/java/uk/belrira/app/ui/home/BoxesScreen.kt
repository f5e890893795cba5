/*
 * Shows the boxes held by a BoxesService as a list with each box's online status. The screen
 * builds one service from the app container's api and cache, loads it on first composition, and
 * loads it again whenever RefreshOnRequest fires. The LazyColumn reads the service's boxes,
 * isLoading and errorMessage and shows exactly one of four states: spinner, error, empty notice or
 * rows. BoxRow draws a single box.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.BoxesService
import uk.belrira.app.core.contract.BoxDTO
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot

/** Read-only list of boxes with their online status. */
@Composable
fun BoxesScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    // remember keeps one service instance across recompositions, so loaded data is not dropped and
    // a new service is not built on every recomposition.
    val service = remember { BoxesService(container.api, container.cache) }
    // The Unit key makes this run once when the screen enters composition, and it is cancelled
    // when the screen leaves.
    LaunchedEffect(Unit) { service.load() }
    // Manual refreshes go through the same service instance, so their results replace what the
    // first load produced.
    RefreshOnRequest { service.load() }

    Scaffold(
        topBar = {
            BelriraTopBar("Boxes", onBack = onBack) {
                Icon(Icons.Default.Inventory2, contentDescription = null)
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val boxes = service.boxes
            when {
                // Branch order matters. If the list is empty and the service is both loading and
                // holding an error, the spinner wins. Once any boxes exist, the rows are shown
                // even during a reload or after a failed one.
                service.isLoading && boxes.isEmpty() -> item(key = "loading") {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                service.errorMessage != null && boxes.isEmpty() ->
                    item(key = "error") { EmptyState(Icons.Default.Warning, "Napaka", service.errorMessage) }
                boxes.isEmpty() ->
                    item(key = "empty") { EmptyState(Icons.Default.Inventory2, "No boxes") }
                else -> item(key = "rows") {
                    // All rows sit in a single lazy item inside one card, so they are composed
                    // together rather than one at a time as they scroll.
                    DashboardCard(contentPadding = PaddingValues(0.dp)) {
                        boxes.forEachIndexed { index, box ->
                            BoxRow(box)
                            // Dividers go only between rows. With 3 boxes, indices 0 and 1 get
                            // one, and index 2, the last index, does not.
                            if (index < boxes.lastIndex) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = 38.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one box as a row with a status dot, serial number, model name, an optional kiosk line
 * and a status label.
 */
@Composable
fun BoxRow(box: BoxDTO) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The same online flag picks green or orange here and for the label at the end of the row,
        // so the two always agree.
        StatusDot(if (box.online) StatusColors.green else StatusColors.orange)
        // weight(1f) gives this column all the width left over, which pushes the status label to
        // the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(box.serialNumber, style = MaterialTheme.typography.titleMedium)
            Text(
                box.modelName,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The extra line appears only for boxes with kioskKeepAlive set.
            if (box.kioskKeepAlive) {
                Text(
                    "Kiosk keep-alive",
                    style = MaterialTheme.typography.labelSmall,
                    color = StatusColors.blue,
                )
            }
        }
        Text(
            if (box.online) "Online" else "Offline",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            color = if (box.online) StatusColors.green else StatusColors.orange,
        )
    }
}

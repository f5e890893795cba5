/*
 * Shows the program instances grouped by computer, as a read-only list. On entry, and whenever a
 * refresh is requested, it asks a ProgramsService to load. It then reads the service's programs,
 * isLoading and errorMessage, which are the only state the screen depends on. ProgramGrouping
 * turns the programs into groups, and each group becomes a header plus one card. The card holds an
 * optional location line followed by the manager and kiosk rows, each drawn by ProgramRow.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Place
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
import uk.belrira.app.core.api.services.ProgramGrouping
import uk.belrira.app.core.api.services.ProgramsService
import uk.belrira.app.core.contract.ProgramInstanceDTO
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.ProgramLabels
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot

/**
 * Katalog programov — per računalnik skupina z lokacijo, pod njo njegov MANAGER + KIOSK.
 * Osveži se na zahtevo. Pregled sam — klik reda nič.
 */
@Composable
fun ProgramsScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    // remember keeps one service for the life of this composition. Without it, every recomposition
    // would build a new service with its own empty state.
    val service = remember { ProgramsService(container.api, container.cache) }
    LaunchedEffect(Unit) { service.load() }
    RefreshOnRequest { service.load() }
    val programs = service.programs
    // Grouping is recomputed only when programs no longer equals the previous list. Recompositions
    // caused by other state changes reuse the cached groups.
    val groups = remember(programs) { ProgramGrouping.groups(programs) }

    Scaffold(
        topBar = { BelriraTopBar("Programi", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Branches are checked in order, and the loading and error states take over only while
            // programs is empty. Example: during a reload with three programs already loaded,
            // isLoading is true, but the first branch fails and the existing list stays visible.
            // The same applies after a failed refresh. The empty state depends on groups, not
            // programs.
            when {
                service.isLoading && programs.isEmpty() -> item(key = "loading") { LoadingCard() }
                service.errorMessage != null && programs.isEmpty() ->
                    item(key = "error") { EmptyState(Icons.Default.Apps, "Ni dostopa", service.errorMessage) }
                groups.isEmpty() ->
                    item(key = "empty") { EmptyState(Icons.Default.Apps, "Ni instanc", "Ni nobenega programa.") }
                else -> {
                    // Each group yields two items whose keys are built from group.id. LazyColumn
                    // requires unique keys, so two groups with the same id would clash.
                    groups.forEach { group ->
                        item(key = "header-${group.id}") { SectionHeader(group.computerName) }
                        item(key = "group-${group.id}") {
                            // Zero card padding lets the location row and each ProgramRow set
                            // their own 16dp insets.
                            DashboardCard(contentPadding = PaddingValues(0.dp)) {
                                // Lokacija računalnika — skupni podnaslov kartice; brez nje je ni.
                                group.locationName?.let { loc ->
                                    Row(
                                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Icon(Icons.Default.Place, null, Modifier.size(14.dp),
                                            tint = MaterialTheme.colorScheme.onSurfaceVariant)
                                        Text(loc, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall)
                                    }
                                    HorizontalDivider(Modifier.padding(start = 16.dp))
                                }
                                // Manager always comes before kiosk, and listOfNotNull drops
                                // whichever is missing. Example: a group with only a kiosk gives
                                // one row and no divider. A group with neither gives a card
                                // holding at most the location line.
                                val rows = listOfNotNull(group.manager, group.kiosk)
                                rows.forEachIndexed { i, dto ->
                                    ProgramRow(dto)
                                    // A divider goes only between rows, so it never follows the
                                    // last one. Its start inset keeps it off the card's left edge.
                                    if (i < rows.lastIndex) HorizontalDivider(Modifier.padding(start = 38.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** En program — dot + ime(manager/kiosk) + verzija + Online/Offline. */
@Composable
private fun ProgramRow(dto: ProgramInstanceDTO) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StatusDot(if (dto.online) StatusColors.green else StatusColors.orange)
        // weight(1f) gives the name and version column all the leftover width. This pushes the
        // Online/Offline label to the row's end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(ProgramLabels.programLabel(dto.program), style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
            Text(ProgramLabels.versionLabel(dto), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
        Text(
            text = if (dto.online) "Online" else "Offline",
            color = if (dto.online) StatusColors.green else StatusColors.orange,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/*
 * The list of the placement detail screen: status, terms, warnings, teams, who arranged it and the
 * shares, contract, design and box, files, notes and history. The phase is worked out from the
 * placement's dates and the service's today; the team days are those at the placement's location
 * between its first setup and last teardown day.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementFileDTO

@Composable
internal fun DetailContent(
    p: PlacementDTO,
    service: PlacementsService,
    editable: Boolean,
    files: List<PlacementFileDTO>,
    filesLoaded: Boolean,
    onFileClick: (PlacementFileDTO) -> Unit,
    onImport: () -> Unit,
    onLocationDay: (String, String) -> Unit,
) {
    val context = LocalContext.current
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    val phase = PlacementDay.phase(p.dates, service.today)
    val location = p.locationId?.let { id -> service.locations.firstOrNull { it.id == id } }
    val teamDays = service.teamDays
        .filter { it.locationId == p.locationId && it.day >= p.setupFrom && it.day <= p.teardownTo }
        .sortedWith(compareBy({ it.day }, { it.team }))

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(key = "status") { PlacementStatusItem(p, phase, muted) }
        item(key = "terms") { TermsItemContent(p, phase) }
        if (p.conflictList.isNotEmpty() || p.warningList.isNotEmpty()) {
            item(key = "warnings") { WarningsItemContent(p) }
        }
        item(key = "teams") {
            PlacementSection(title = "Ekipa") {
                TeamsSectionContent(teamDays, muted, editable, location, p, service.today, onLocationDay)
            }
        }
        item(key = "prepared") { PreparedByItem(p, muted) }
        item(key = "contract") { ContractItem(p, muted) }
        item(key = "design") { DesignInBoxItem(p) }
        item(key = "files") { FilesItem(filesLoaded, files, muted, editable, onImport, service, context, onFileClick) }
        if (!p.notes.isNullOrBlank()) {
            item(key = "notes") { NotesItem(p) }
        }
        item(key = "history") { HistoryItem(p, muted) }
    }
}

/*
 * Shows the locations from a LocationsService as a screen that splits them into active and
 * inactive groups, each sorted by name, with tapping a row navigating to that location's route.
 * The service is created once per composition and loaded when the screen first appears and again
 * whenever RefreshOnRequest fires; the screen reads its locations, loading flag and error message
 * on each composition. Each group is drawn as one card of rows, and each row shows the name, a
 * status pill, the linked box serial and an optional media pack line.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Warning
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import java.text.Collator
import java.util.Locale

import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.LocationsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.ui.ConnectionStatusIndicator
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusPill

@Composable
fun LocationsListScreen(nav: NavHostController, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    // Held in remember so recompositions keep the same service instance instead of building a new
    // one each time.
    val svc = remember { LocationsService(container.api, container.cache) }
    // Names are sorted with Slovene collation regardless of the device locale.
    val slCollator = remember { Collator.getInstance(Locale("sl")) }

    // Keyed on Unit, this effect runs only once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { svc.load() }
    RefreshOnRequest {
        svc.load()
    }

    val all = svc.locations
    // Both groups are recomputed only when the value of all changes, so sorting is not repeated on
    // recompositions driven by other state.
    val active = remember(all) { all.filter { it.isActive }.sortedWith { a, b -> slCollator.compare(a.name, b.name) } }
    val inactive = remember(all) { all.filter { !it.isActive }.sortedWith { a, b -> slCollator.compare(a.name, b.name) } }

    Scaffold(
        topBar = {
            BelriraTopBar("Lokacije", onBack = onBack) {
                ConnectionStatusIndicator()
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Order matters: loading wins over error, and both apply only while the list is empty.
            // If isLoading is true and errorMessage is non-null with no locations, the loading
            // card is shown. Once locations exist, a reload or a failure keeps showing the
            // existing list.
            when {
                svc.isLoading && all.isEmpty() -> item("loading") { LoadingCard() }
                svc.errorMessage != null && all.isEmpty() -> item("error") {
                    EmptyState(Icons.Filled.Warning, "Napaka", svc.errorMessage)
                }
                all.isEmpty() -> item("empty") {
                    EmptyState(Icons.Filled.LocationOn, "Ni lokacij", "Upravitelj lokacij v spletu.")
                }
                else -> {
                    // Empty groups are skipped entirely, header included. With 3 active and 0
                    // inactive locations, only "Aktivne (3)" and its card appear.
                    if (active.isNotEmpty()) {
                        item("active-header") { SectionHeader("Aktivne (${active.size})") }
                        // The whole group is a single lazy item, so all rows of a group are
                        // composed together rather than one by one.
                        item("active") {
                            // The route is built from the location id, e.g. id 42 gives
                            // "location/42".
                            LocationsCard(rows = active, onOpen = { nav.navigate("location/${it.id}") })
                        }
                    }
                    if (inactive.isNotEmpty()) {
                        item("inactive-header") { SectionHeader("Neaktivne (${inactive.size})") }
                        item("inactive") {
                            LocationsCard(rows = inactive, onOpen = { nav.navigate("location/${it.id}") })
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LocationsCard(rows: List<LocationDTO>, onOpen: (LocationDTO) -> Unit) {
    DashboardCard(contentPadding = PaddingValues(0.dp)) {
        rows.forEachIndexed { i, loc ->
            LocationRow(loc, Modifier.clickable { onOpen(loc) })
            // Dividers go only between rows. For 3 rows, lastIndex is 2, so dividers follow rows 0
            // and 1 but not row 2.
            if (i < rows.lastIndex) HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
        }
    }
}

@Composable
private fun LocationRow(loc: LocationDTO, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                loc.name,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            StatusPill(
                if (loc.isActive) "Aktivna" else "Neaktivna",
                if (loc.isActive) StatusColors.green else StatusColors.orange,
            )
        }
        // Copied to a local val so the null check smart-casts it for the Text below.
        val box = loc.boxSerialNumber
        if (box != null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Icon(Icons.Filled.Inventory2, contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    box,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            Text(
                "Brez povezanega boxa",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The guide line is shown only when a media pack name is present.
        loc.mediaPackName?.let {
            Text(
                "Virtualni vodič: $it",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }
    }
}

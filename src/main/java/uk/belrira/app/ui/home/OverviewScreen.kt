/*
 * Builds the searchable overview list, in which each row pairs a box with a location, from the
 * live state of the two services. OverviewSearchList merges boxes and locations into rows and
 * filters them by the search text. Both steps are memoized, so each reruns only when its own
 * inputs change. A header is always shown, and below it the list shows exactly one state: loading,
 * error, empty or results. BoxLocationRowView draws one row: a status dot, the location name, an
 * optional country pill, the box details and a read-only switch for the location's active flag.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.api.services.BoxesService
import uk.belrira.app.core.api.services.LocationsService
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot

/**
 * Lazy list of box/location rows matching [searchText].
 * A selected row is passed to [onSelect].
 */
@Composable
fun OverviewSearchList(
    searchText: String,
    boxesService: BoxesService,
    locationsService: LocationsService,
    onSelect: (BoxLocationRow) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passed to every result item with the row and the full filtered list.
    val keyboard = LocalSoftwareKeyboardController.current

    // The loading state needs both lists to be empty. If boxes already hold three items while
    // locations are still loading, the rows show instead of the spinner.
    val isLoading = (boxesService.isLoading || locationsService.isLoading) &&
        boxesService.boxes.isEmpty() && locationsService.locations.isEmpty()
    val boxes = boxesService.boxes
    val locations = locationsService.locations
    // Keyed on both lists, so the merge reruns only when either list changes by equality, not on
    // every recomposition.
    val allRows = remember(boxes, locations) {
        BoxLocationRow.merge(boxesService.boxes, locationsService.locations)
    }
    // Keyed separately from the merge, so typing a query refilters the rows already merged without
    // merging again.
    val filtered = remember(allRows, searchText) {
        BoxLocationRow.search(allRows, searchText)
    }
    // If both services report an error, only the box service's message is shown.
    val errorMessage = boxesService.errorMessage ?: locationsService.errorMessage
    // Read once here and handed to each state item, so they all draw on the same surface color.
    val surfaceColor = MaterialTheme.colorScheme.surface

    // With reverseLayout the first item sits at the bottom. The header is therefore at the bottom,
    // the first filtered row sits just above it, and the list grows upward.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
        reverseLayout = true,
    ) {
        // Emitted in every state, including loading and error, and always given the filtered list.
        item(key = "header") { OverviewSearchListHeader(filtered) }

        when {
            // The order of branches decides what shows: loading beats error, and error beats
            // empty.
            isLoading -> {
                item(key = "loading") { OverviewSearchListLoading(surfaceColor) }
            }

            // The error shows only when nothing matches, so rows that are already loaded stay
            // visible while an error is pending.
            errorMessage != null && filtered.isEmpty() -> {
                item(key = "error") { OverviewSearchListError(surfaceColor, errorMessage) }
            }

            // Covers both cases: no data at all, and data with no match for searchText.
            filtered.isEmpty() -> {
                item(key = "empty") { OverviewSearchListEmpty(surfaceColor, searchText) }
            }

            else -> {
                // Row ids are used as keys, so they must be unique across the merged rows, because
                // LazyColumn rejects duplicate keys.
                itemsIndexed(filtered, key = { _, row -> row.id }) { index, _ ->
                    OverviewSearchListItem(filtered, filtered, surfaceColor, keyboard, onSelect, index)
                }
            }
        }
    }
}

/** Result count shown next to the search field. */
@Composable
private fun OverviewSearchListHeader(filtered: List<BoxLocationRow>) {
    Text(
        text = "Zadetki: ${filtered.size}",
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
    )
}

@Composable
private fun OverviewSearchListLoading(surface: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(surface, RoundedCornerShape(26.dp))
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun OverviewSearchListError(surface: Color, message: String) {
    Text(
        text = message,
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.error,
        modifier = Modifier
            .fillMaxWidth()
            .background(surface, RoundedCornerShape(26.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
    )
}

@Composable
private fun OverviewSearchListEmpty(surface: Color, searchText: String) {
    Text(
        text = if (searchText.isBlank()) "Ni lokacij ali boxov." else "Ni zadetkov za »${searchText.trim()}«.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier
            .fillMaxWidth()
            .background(surface, RoundedCornerShape(26.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
    )
}

/* --------------------------------- Row ---------------------------------- */

/**
 * Single row showing a box + its current installation (if any).
 *
 * Layout (12dp vertical, 16dp horizontal padding):
 *   - status dot      (left)
 *   - [location name (up to 2 lines)]
 *     [country pill] · [box serial · modelName]
 *   - active switch   (0.8 scale, disabled — shown only when there is a location)
 */
@Composable
internal fun BoxLocationRowView(
    row: BoxLocationRow,
    modifier: Modifier = Modifier,
) {
    val box = row.box
    val location = row.location

    // A row without a box still gets a dot, drawn transparent. Otherwise the dot is green when the
    // box is online and gray when it is not.
    val statusColor = when {
        box == null -> Color.Transparent
        box.online -> StatusColors.green
        else -> StatusColors.gray
    }

    Row(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        StatusDot(color = statusColor)

        // The weight lets the text column take the leftover width, so long text ellipsizes instead
        // of pushing the switch out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Location name — primary, up to two lines with ellipsis
            Text(
                text = location?.name ?: "—",
                style = MaterialTheme.typography.titleMedium,
                color = if (location == null)
                    MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )

            // Secondary line: [country pill]  ·  box serial · model
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Country pill — only when location has a country
                val country = location?.country.orEmpty()
                // Because of orEmpty, a missing location and a null or empty country all skip the
                // pill.
                if (country.isNotEmpty()) {
                    // A 50 percent corner radius rounds the ends fully into a pill shape.
                    Text(
                        text = country,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier
                            .background(
                                MaterialTheme.colorScheme.surfaceContainerHighest,
                                RoundedCornerShape(50),
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }

                // Box serial · model — or muted "No box" if not installed
                if (box != null) {
                    // Serial and model stay on one line and ellipsize when too long.
                    Text(
                        text = "${box.serialNumber} · ${box.modelName}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else {
                    // Shown dimmed to 70 percent alpha when the row has no box.
                    Text(
                        text = "Brez boxa",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        maxLines = 1,
                    )
                }
            }
        }

        // Compact active switch — disabled, shown only when there is a location
        if (location != null) {
            // The switch is display only, with no callback and disabled. The disabled checked
            // colors are overridden so an active location still shows a green track. The scale
            // only affects drawing, so the 42dp width still sets the layout size.
            Switch(
                checked = location.isActive,
                onCheckedChange = null,
                modifier = Modifier
                    .scale(0.8f)
                    .width(42.dp),
                enabled = false,
                colors = SwitchDefaults.colors(
                    disabledCheckedThumbColor = Color.White,
                    disabledCheckedTrackColor = StatusColors.green,
                ),
            )
        }
    }
}

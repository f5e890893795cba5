/*
 * Renders a date row that hands taps to onPickDay, then the location's history from the service,
 * if any, shown with the service's today.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO

// Day picker row, followed by the location's operating history when one is known.
@Suppress("ktlint", "LongLine")
@Composable
internal fun ColumnScope.DayContentSectionBody(
    day: String,
    onPickDay: () -> Unit,
    service: PlacementsService,
    location: LocationDTO,
) {
    DateRow("Dan", day, onPickDay)
    val content = service.history(location.id)
    // A null history leaves only the date row, with no divider under it.
    if (content != null) {
        HorizontalDivider()
        OperatingInfo(content, service.today)
    }
}

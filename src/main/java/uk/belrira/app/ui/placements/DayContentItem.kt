/*
 * Wraps the day section in an untitled PlacementSection captioned with the day's weekday name and
 * formatted date, and fills its body from DayContentSectionBody.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementDay

@Suppress("ktlint", "LongLine")
@Composable
internal fun LazyItemScope.DayContentItem(
    day: String,
    onPickDay: () -> Unit,
    service: PlacementsService,
    location: LocationDTO,
) {
    PlacementSection(
        title = null,
        description =
            "${PlacementDay.weekdayName(day)} " +
                PlacementDay.format(day),
        content = { DayContentSectionBody(day, onPickDay, service, location) },
    )
}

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
internal class DayContentItem(
    private val day: String,
    private val onPickDay: () -> Unit,
    private val service: PlacementsService,
    private val location: LocationDTO,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PlacementSection(
            title = null,
            caption =
                "${PlacementDay.weekdayName(day)} " +
                    PlacementDay.format(day),
            body = { DayContentSectionBody(day, onPickDay, service, location).invoke(this) },
        )
    }
}

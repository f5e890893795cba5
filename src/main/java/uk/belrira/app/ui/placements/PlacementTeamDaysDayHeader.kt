/*
 * Renders a section header for one day, with the label built by dayHeader from the raw day string
 * and the service's today value.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.ui.SectionHeader

/** Section header for a single day, labelled relative to the service's current day. */
@Composable
internal fun LazyItemScope.PlacementTeamDaysDayHeader(
    day: String,
    service: PlacementsService,
) {
    SectionHeader(dayHeader(day, service.today))
}

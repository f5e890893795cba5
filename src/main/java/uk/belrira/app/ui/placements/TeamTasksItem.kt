/*
 * Wraps the team-task grid in a PlacementSection titled Ekipa and picks its caption by whether the
 * user may edit. Every other argument goes unchanged to TeamTasksSectionBody.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementTeamDayDTO

@Suppress("ktlint", "LongLine")
@Composable
internal fun LazyItemScope.TeamTasksItem(
    editable: Boolean,
    conflicts: List<PlacementTeamDayDTO>,
    service: PlacementsService,
    day: String,
    location: LocationDTO,
    busyKey: String?,
    onTeam: (String, String) -> Unit,
    muted: Color,
) {
    PlacementSection(
        title = "Ekipa",
        description =
            if (editable) {
                "Dotik označi ekipo; ponoven dotik označbo umakne. Ena ekipa je isti dan samo na eni lokaciji."
            } else {
                "Ekipo določi administrator ali vodja lokacije."
            },
        content = { TeamTasksSectionBody(conflicts, service, day, location, busyKey, editable, onTeam, muted) },
    )
}

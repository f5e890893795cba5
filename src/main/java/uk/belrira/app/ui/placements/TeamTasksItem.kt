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
internal class TeamTasksItem(
    private val editable: Boolean,
    private val conflicts: List<PlacementTeamDayDTO>,
    private val service: PlacementsService,
    private val day: String,
    private val location: LocationDTO,
    private val busyKey: String?,
    private val onTeam: (String, String) -> Unit,
    private val muted: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PlacementSection(
            title = "Ekipa",
            caption =
                if (editable) {
                    "Dotik označi ekipo; ponoven dotik označbo umakne. Ena ekipa je isti dan samo na eni lokaciji."
                } else {
                    "Ekipo določi administrator ali vodja lokacije."
                },
            body = { TeamTasksSectionBody(conflicts, service, day, location, busyKey, editable, onTeam, muted).invoke(this) },
        )
    }
}

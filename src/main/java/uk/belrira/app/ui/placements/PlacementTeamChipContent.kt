/*
 * Turns a team-day record into a team chip, passing on only its team and task.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.PlacementTeamDayDTO

@Composable
private fun PlacementTeamChipContent(d: PlacementTeamDayDTO) {
    PlacementTeamChip(team = d.team, task = d.task)
}

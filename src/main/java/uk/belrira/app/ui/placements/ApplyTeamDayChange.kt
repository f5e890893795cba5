/*
 * Sends one remove or set request to PlacementsService for a team member's task on the selected
 * day, and marks the row busy through shared state while it runs.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementTeamDayDTO
import uk.belrira.app.core.contract.SetPlacementTeamDayInput

/**
 * Toggle a team member on/off a day: re-tapping the task they already have removes
 * their entry; any other task is set for the day. The busy key is held while the
 * request runs and cleared afterwards, also on failure.
 */
internal suspend fun applyTeamDayChange(
    key: String,
    mine: PlacementTeamDayDTO?,
    task: String,
    service: PlacementsService,
    location: LocationDTO,
    team: String,
    busyKey: MutableState<String?>,
    day: MutableState<String>,
) {
  busyKey.value = key
  try {
    // With no existing entry (mine is null) the set branch always runs; for example, if mine.task
    // is "A", then task "A" removes the entry and task "B" sets B for the day.
    if (mine != null && mine.task == task) {
      service.removeTeamDay(mine)
    } else {
    service.setTeamDay(
        SetPlacementTeamDayInput(
            location.id,
            day.value,
            task,
            team,
        ),
    )
    }
  } finally {
    // The key is cleared before any exception from the request propagates to the caller.
    busyKey.value = null
  }
}

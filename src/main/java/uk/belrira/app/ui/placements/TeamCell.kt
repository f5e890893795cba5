package uk.belrira.app.ui.placements

import uk.belrira.app.core.contract.PlacementTeamDayDTO

/** Team-day entries for one row, grouped per day. */
internal class TeamCell(val day: Int, val entries: List<PlacementTeamDayDTO>)

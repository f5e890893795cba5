package uk.belrira.app.ui.placements

/// Typ próbki barwnej w legendzie.
internal enum class LegendSwatch { SETUP, OPERATING, TEARDOWN, HISTORY, FORECAST, TEAM_SETUP, TEAM_TEARDOWN, CONFLICT, TODAY }

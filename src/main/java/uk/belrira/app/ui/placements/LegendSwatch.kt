package uk.belrira.app.ui.placements

/// Typ próbki barwnej w legendzie.
private enum class LegendSwatch { SETUP, OPERATING, TEARDOWN, HISTORY, FORECAST, TEAM_SETUP, TEAM_TEARDOWN, CONFLICT, TODAY }

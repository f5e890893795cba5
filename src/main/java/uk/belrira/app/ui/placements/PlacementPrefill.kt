package uk.belrira.app.ui.placements

import uk.belrira.app.core.contract.PlacementDates

/// Initial values for a placement.
data class PlacementPrefill(
    val name: String = "",
    val country: String = "SL",
    val locationId: String? = null,
    val boxId: String? = null,
    val dates: PlacementDates? = null,
    val status: String = "planned",
    val contractStatus: String = "negotiating",
)

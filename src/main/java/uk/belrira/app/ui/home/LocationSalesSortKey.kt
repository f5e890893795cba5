package uk.belrira.app.ui.home

/** Sort key for the per-location sales ranking. */
internal enum class LocationSalesSortKey { NAME, TODAY, MONTH, YEAR }

/*
 * Seasonality filters for placements, each carrying its display label.
 */
package uk.belrira.app.ui.placements

enum class PlacementsSeasonality(val label: String) {
    ALL("Vse lokacije"),
    YEAR_ROUND_LAST("Celoletne na koncu"),
    SEASONAL("Samo sezonske"),
    YEAR_ROUND("Samo celoletne"),
}

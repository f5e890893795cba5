/*
 * Sort orders for the placements list, each with a display label.
 */
package uk.belrira.app.ui.placements

enum class PlacementsOrder(val label: String) {
    STANDARD("Privzeti vrstni red"),
    SALES_DAYS("Najve\u010d dni s prodajo"),
}

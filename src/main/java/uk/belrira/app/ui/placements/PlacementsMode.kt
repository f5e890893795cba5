/*
 * Lists the placements screen's view modes, each with a display label.
 */
package uk.belrira.app.ui.placements

enum class PlacementsMode(val label: String) {
    TEAMS("Teren"),
    SECTIONS("Lokacije"),
    MONTH("Mesec"),
    TIMELINE("\u010casovnica"),
    LIST("Seznam"),
}

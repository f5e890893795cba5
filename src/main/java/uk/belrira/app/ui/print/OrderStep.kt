/*
 * The ordered steps of a print order, each with its display title.
 */
package uk.belrira.app.ui.print

internal enum class OrderStep(val title: String) {
    PHOTOS("1 · Slike"),
    DETAILS("2 · Naslov"),
    SUMMARY("3 · Pregled")
}

/*
 * Groups a label, before and after strings, an optional change and a points flag.
 */
package uk.belrira.app.ui.home

internal class PriceMetricRow(
    val label: String,
    val before: String,
    val after: String,
    val change: Double?,
    val points: Boolean = false
)

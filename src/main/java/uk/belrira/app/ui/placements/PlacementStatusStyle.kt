/*
 * Maps a placement status string to the color used to display it.
 */
package uk.belrira.app.ui.placements

import androidx.compose.ui.graphics.Color

import uk.belrira.app.core.ui.DashboardTheme

internal object PlacementStatusStyle {
    /**
     * Matching is exact and case-sensitive, and any status not listed falls back to the muted
     * theme color.
     */
    fun color(status: String): Color = when (status) {
        "installed" -> PlacementColors.green
        "confirmed" -> DashboardTheme.primary
        "cancelled" -> PlacementColors.red
        "removed" -> PlacementColors.purple
        "planned" -> PlacementColors.gray
        else -> DashboardTheme.muted
    }
}

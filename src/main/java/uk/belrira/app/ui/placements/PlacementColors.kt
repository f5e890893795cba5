/*
 * Defines a shared palette for placement views. The setup and teardown colors are 75%-alpha copies
 * of orange and teardownSolid, and operating follows the dashboard theme's primary color.
 */
package uk.belrira.app.ui.placements

import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.ui.DashboardTheme

object PlacementColors {
    val orange = Color(0xFFFF9500)
    val red = Color(0xFFFF3B30)
    val green = Color(0xFF34C759)
    val purple = Color(0xFFAF52DE)
    val gray = Color(0xFF8E8E93)

    val setup = orange.copy(alpha = 0.75f)
    val operating = DashboardTheme.primary
    val teardownSolid = Color(0xFF0DA6E8)
    val teardown = teardownSolid.copy(alpha = 0.75f)
    val forecast = Color(0xFF059669)
    val team = Color(0xFF17A34A)

    /** Header colour of a location section, after the work it stands for. */
    fun sectionColor(section: String): Color = when (section) {
        "setup" -> orange
        "teardown" -> teardownSolid
        "backdrop" -> purple
        "unchanged" -> green
        else -> gray
    }
}

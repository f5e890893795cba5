/*
 * Holds fixed ARGB colours for the dashboard as shared Compose Color values, with separate
 * darkBackground and darkCard entries beside the light background and card.
 */
package uk.belrira.app.core.ui

import androidx.compose.ui.graphics.Color

object DashboardTheme {
    val primary = Color(0xFF2563EB)
    val background = Color(0xFFF6F7F9)
    val card = Color.White
    val muted = Color(0xFF737378)
    val border = Color(0xFFD1D1D6)
    val green = Color(0xFF16A34A)
    val orange = Color(0xFFF59E0B)
    val red = Color(0xFFDC2626)
    val gray = Color(0xFF9CA3AF)
    val darkBackground = Color(0xFF121316)
    val darkCard = Color(0xFF1C1D21)
}

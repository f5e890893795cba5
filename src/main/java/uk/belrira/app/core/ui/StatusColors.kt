/*
 * Fixed, fully opaque ARGB colours for status indicators, independent of the Material theme.
 */
package uk.belrira.app.core.ui

import androidx.compose.ui.graphics.Color

object StatusColors {
    val green = Color(0xFF22A06B)
    val orange = Color(0xFFF59E0B)
    val red = Color(0xFFE05C57)
    val gray = Color(0xFF9CA3AF)
    val blue = Color(0xFF3B82F6)
    val yellow = Color(0xFFFACC15)
}

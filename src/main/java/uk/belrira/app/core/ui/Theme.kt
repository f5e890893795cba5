/*
 * Builds fixed light and dark Material 3 color schemes and a composable wrapper that chooses one
 * from the system dark-mode setting and supplies it to everything inside. The light scheme takes
 * its primary, background, surface, muted text, border and error roles from DashboardTheme, so
 * Material components match those values. The dark scheme uses its own literals except for
 * background and surface. Any role not listed keeps the library default for that scheme type.
 */
package uk.belrira.app.core.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each hex literal is a Long in Kotlin because it exceeds Int range, and toInt keeps the same 32
 * ARGB bits for the Color(Int) constructor. Roles left out here, such as onTertiary, get the light
 * defaults.
 */
private val LightScheme = lightColorScheme(
    primary = DashboardTheme.primary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDBEAFE.toInt()),
    onPrimaryContainer = Color(0xFF1E3A8A.toInt()),
    secondary = Color(0xFF475569.toInt()),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE2E8F0.toInt()),
    onSecondaryContainer = Color(0xFF1E293B.toInt()),
    tertiary = Color(0xFF0F766E.toInt()),
    tertiaryContainer = Color(0xFFCCFBF1.toInt()),
    onTertiaryContainer = Color(0xFF134E4A.toInt()),
    background = DashboardTheme.background,
    onBackground = Color(0xFF111827.toInt()),
    surface = DashboardTheme.card,
    onSurface = Color(0xFF111827.toInt()),
    surfaceVariant = Color(0xFFEEF0F4.toInt()),
    onSurfaceVariant = DashboardTheme.muted,
    outline = DashboardTheme.border,
    outlineVariant = Color(0xFFE5E7EB.toInt()),
    error = DashboardTheme.red,
    onError = Color.White,
    errorContainer = Color(0xFFFEE2E2.toInt()),
    onErrorContainer = Color(0xFF7F1D1D.toInt()),
    surfaceContainer = Color(0xFFF1F2F5.toInt()),
    surfaceContainerHigh = Color(0xFFECEDF1.toInt()),
    surfaceContainerHighest = Color(0xFFE5E7EB.toInt()),
    surfaceContainerLow = Color(0xFFF6F7F9.toInt()),
)

/**
 * The onSecondary, onTertiary and onError roles are left out here, so they fall back to the
 * library's dark defaults.
 */
private val DarkScheme = darkColorScheme(
    primary = Color(0xFF8AB4FF.toInt()),
    onPrimary = Color(0xFF0B2A6B.toInt()),
    primaryContainer = Color(0xFF1E3A8A.toInt()),
    onPrimaryContainer = Color(0xFFDBEAFE.toInt()),
    secondary = Color(0xFFB6C2D3.toInt()),
    secondaryContainer = Color(0xFF2C3645.toInt()),
    onSecondaryContainer = Color(0xFFE2E8F0.toInt()),
    tertiary = Color(0xFF5EEAD4.toInt()),
    tertiaryContainer = Color(0xFF134E4A.toInt()),
    onTertiaryContainer = Color(0xFFCCFBF1.toInt()),
    background = DashboardTheme.darkBackground,
    onBackground = Color(0xFFE6E7EA.toInt()),
    surface = DashboardTheme.darkCard,
    onSurface = Color(0xFFE6E7EA.toInt()),
    surfaceVariant = Color(0xFF26282E.toInt()),
    onSurfaceVariant = Color(0xFFA1A4AC.toInt()),
    error = Color(0xFFFF8A80.toInt()),
    errorContainer = Color(0xFF5B1A1A.toInt()),
    onErrorContainer = Color(0xFFFEE2E2.toInt()),
    outline = Color(0xFF44474F.toInt()),
    outlineVariant = Color(0xFF2E3037.toInt()),
    surfaceContainer = Color(0xFF1F2025.toInt()),
    surfaceContainerHigh = Color(0xFF26282E.toInt()),
    surfaceContainerHighest = Color(0xFF2E3037.toInt()),
    surfaceContainerLow = Color(0xFF17181C.toInt()),
)

@Composable
fun BelriraTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read during composition, so a change of system mode recomposes with
    // the other scheme. There is no manual override and no dynamic color.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkScheme else LightScheme,
        content = content
    )
}

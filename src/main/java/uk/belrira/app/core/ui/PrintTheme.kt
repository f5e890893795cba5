/*
 * Collects the Print Station colours, corner radius and headline style in one object: raw brand,
 * cream and ink ramps, plus semantic aliases that reuse those values directly or as alpha copies,
 * so editing a raw colour also changes its aliases.
 */
package uk.belrira.app.core.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Visual tokens for the "Print Station" look.
 */
object PrintTheme {
    // Brand ramp.
    val brand50 = Color(0xFFFFF8E6)
    val brand100 = Color(0xFFFFEFC2)
    val brand200 = Color(0xFFFFDF85)
    val brand300 = Color(0xFFFFCC47)
    val brand400 = Color(0xFFFFB31A)
    val brand500 = Color(0xFFF79A00)
    val brand600 = Color(0xFFEF7D0A)
    val brand700 = Color(0xFFD45F08)

    // Paper — warm, never pure white.
    val cream50 = Color(0xFFFFFBF3)
    val cream100 = Color(0xFFFFF5E1)
    val cream200 = Color(0xFFFFEAC4)

    // Ink.
    val ink = Color(0xFF16323A)
    val inkSoft = Color(0xFF244A54)
    val teal900 = Color(0xFF0F3A3F)
    val teal800 = Color(0xFF175A5A)

    // Semantic aliases.
    val background = cream50
    /**
     * Cards stay pure white, standing out from the cream background.
     */
    val card = Color.White
    /**
     * Muted text is inkSoft at 75% alpha, so it tracks inkSoft.
     */
    val muted = inkSoft.copy(alpha = 0.75f)
    val hairline = ink.copy(alpha = 0.08f)

    val cardRadius = 24.dp
    /**
     * The shadow is tinted with ink at 14% alpha rather than using a separate colour.
     */
    val cardShadow = ink.copy(alpha = 0.14f)

    /** Display type for headlines — heavy with slightly tight tracking, in the platform SansSerif. */
    fun display(size: Int, weight: FontWeight = FontWeight.Bold) = TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = (-0.2).sp
    )
}

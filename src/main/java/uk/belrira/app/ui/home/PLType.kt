/*
 * Monospaced text styles for the small uppercase list headers.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object PLType {
    /**
     * The letter spacing and medium weight are fixed, and only the size varies, in sp: mono(11)
     * gives an 11sp style.
     */
    fun mono(size: Int): TextStyle = TextStyle(
        fontFamily = FontFamily.Monospace,
        fontWeight = FontWeight.Medium,
        fontSize = size.sp,
        letterSpacing = 0.8.sp,
    )
}

/*
 * Draws a country's flag emoji at the given size; a country without a known flag draws nothing.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uk.belrira.app.core.contract.LocationCountryLabels

@Composable
internal fun CountryFlag(country: String, size: Dp = 16.dp) {
    val flag = LocationCountryLabels.flag(country)
    if (flag.isNotEmpty()) {
        Text(flag, fontSize = size.value.sp, lineHeight = size.value.sp)
    }
}

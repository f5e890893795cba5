/*
 * Shows the selected day as a section title, its weekday name followed by its formatted date, both
 * built from the one key string.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.ui.SectionHeader

@Composable
private fun PlacementMonthSectionHeader(selected: MutableState<String>) {
    SectionHeader(
        "${PlacementDay.weekdayName(selected.value)} ${PlacementDay.format(selected.value)}"
    )
}

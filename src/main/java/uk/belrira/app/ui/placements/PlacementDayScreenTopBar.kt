/*
 * Builds the placement-day screen's top bar from the location name and the selected day's weekday
 * and formatted date.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.ui.navigation.ShellTopBarActions

@Composable
internal fun PlacementDayScreenTopBar(
    location: LocationDTO?,
    onBack: () -> Unit,
    day: MutableState<String>,
) {
    // A null location falls back to a fixed label; day.value is read on each invocation, so the
    // date tracks the current selection.
    BelriraTopBar(
            location?.name ?: "Dan lokacije",
            "${PlacementDay.weekdayName(day.value)} ${PlacementDay.format(day.value)}",
            onBack,
            true,
            { ShellTopBarActions() })
}

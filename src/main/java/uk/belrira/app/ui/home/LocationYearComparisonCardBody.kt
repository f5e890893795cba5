/*
 * Card body that shows the year-by-year comparison for a location, passing on only the location's
 * id.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.LocationDTO

internal class LocationYearComparisonCardBody(
    private val location: LocationDTO,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        LocationYearComparisonCard(location.id)
    }
}

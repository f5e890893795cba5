/*
 * Lazy list item that places the year comparison body inside a titled card section, handing the
 * section's column receiver to the body.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.LocationDTO

internal class LocationYearComparisonItem(
    private val location: LocationDTO,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        LocationCardSection("Isti dan in teden po letih") {
            LocationYearComparisonCardBody(location)(this)
        }
    }
}

/*
 * Lazy list item that draws the printer settings section for a location. It forwards the settings
 * service, the edit flag and the printer status.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationOverviewDTO

internal class LocationPrintersItem(
    private val settings: LocationSettingsService,
    private val editable: Boolean,
    private val printerStatus: LocationPrinterStatus?,
    private val overviewService: LocationOverviewService,
    private val overview: LocationOverviewDTO?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The loading flag is true only while the overview service is loading and no overview has
        // arrived yet, so a refresh with an overview already present does not count as loading.
        LocationPrintersSettingsSection(
            settings,
            editable,
            printerStatus,
            overviewService.isLoading && overview == null,
        )
    }
}

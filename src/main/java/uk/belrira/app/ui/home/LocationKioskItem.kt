/*
 * Lazy list item that draws the kiosk look section for a location, forwarding the settings service
 * and the edit flag unchanged.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.LocationSettingsService

internal class LocationKioskItem(
    private val settings: LocationSettingsService,
    private val editable: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        LocationKioskLookSection(settings, editable)
    }
}

/*
 * Lazy list item that draws the basic settings section of a location from the settings service,
 * passing the edit flag through unchanged.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.LocationSettingsService

internal class LocationBasicItem(
    private val settings: LocationSettingsService,
    private val editable: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        LocationBasicSection(settings, editable)
    }
}

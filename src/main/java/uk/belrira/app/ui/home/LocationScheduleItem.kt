/*
 * Wraps the schedule settings section as a lazy-list item, passing the settings service and
 * editable flag unchanged to LocationScheduleSection.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.LocationSettingsService

@Composable
internal fun LazyItemScope.LocationScheduleItem(
    settings: LocationSettingsService,
    editable: Boolean,
) {
    LocationScheduleSection(settings, editable)
}

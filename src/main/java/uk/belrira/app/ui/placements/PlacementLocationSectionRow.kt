/*
 * Turns one location into a lazy-list row by passing it to LocationSectionCard, together with the
 * service, section and edit flag.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO

@Composable
internal fun LazyItemScope.PlacementLocationSectionRow(
    service: PlacementsService,
    location: LocationDTO,
    section: String,
    editable: Boolean,
    onOpenLocation: (LocationDTO) -> Unit,
) {
    // The trailing lambda always opens this row's own location, whatever the card passes it.
    LocationSectionCard(service, location, section, editable) { onOpenLocation(location) }
}

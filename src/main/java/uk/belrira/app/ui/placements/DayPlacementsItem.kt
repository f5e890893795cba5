/*
 * Renders the day's placements as a lazy-list item: a PlacementSection with a fixed title, whose
 * body is built by PlacementsSectionBody.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun LazyItemScope.DayPlacementsItem(
    placementsOnDay: List<PlacementDTO>,
    service: PlacementsService,
    onOpenPlacement: (String) -> Unit,
) {
    // The parameters pass straight through to the body, so this item adds only the section
    // title.
    PlacementSection(
        title = "Postavitve ta dan",
        content = {
            PlacementsSectionBody(
                placementsOnDay,
                service,
                onOpenPlacement,
            )
        },
    )
}

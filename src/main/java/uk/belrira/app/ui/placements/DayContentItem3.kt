/*
 * Renders the day's placements as a lazy-list item: a PlacementSection with a fixed title, whose
 * body is built by DayContentItem3Content.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO

internal class DayContentItem3(
    private val placementsOnDay: List<PlacementDTO>,
    private val service: PlacementsService,
    private val onOpenPlacement: (String) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
      `$receiver`: LazyItemScope,
      `$composer`: Composer?,
      `$changed`: Int,
  ) {
    // The constructor values pass straight through to the body, so this item adds only the section
    // title.
    PlacementSection(
        title = "Postavitve ta dan",
        content = DayContentItem3Content(
            placementsOnDay,
            service,
            onOpenPlacement,
        ),
    )
  }
}

/*
 * Renders the lazy-list item that holds the day's actions: a PlacementSection whose body is
 * DayContentItem4Section, plus an explanatory note only when ending is allowed.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import uk.belrira.app.core.api.services.PlacementsService

internal class DayContentItem4(
    private val canSetEnd: Boolean,
    private val onNewPlacement: () -> Unit,
    private val onSetEnd: () -> Unit,
    private val service: PlacementsService,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
      `$receiver`: LazyItemScope,
      `$composer`: Composer?,
      `$changed`: Int,
  ) {
    PlacementSection(
        note = if (canSetEnd) {
          "Zaključek zapiše postavitev »postavljeno« od nastanka lokacije do tega dne, z razstavitvijo v" +
              " tednu po njem — enako kot klik na trak na spletu."
        } else {
          null
        },
        content = DayContentItem4Section(
            onNewPlacement,
            canSetEnd,
            onSetEnd,
            service,
        ),
    )
  }
}

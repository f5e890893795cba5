/*
 * Renders the lazy-list item that holds the day's actions: a PlacementSection whose body is
 * DayActionsSection, plus an explanatory note only when ending is allowed.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import uk.belrira.app.core.api.services.PlacementsService

@Composable
internal fun LazyItemScope.DayActionsItem(
    canSetEnd: Boolean,
    onNewPlacement: () -> Unit,
    onSetEnd: () -> Unit,
    service: PlacementsService,
) {
    PlacementSection(
        note = if (canSetEnd) {
          "Zaključek zapiše postavitev »postavljeno« od nastanka lokacije do tega dne, z razstavitvijo v" +
              " tednu po njem — enako kot klik na trak na spletu."
        } else {
          null
        },
        content = {
            DayActionsSection(
                onNewPlacement,
                canSetEnd,
                onSetEnd,
                service,
            )
        },
    )
}

/*
 * Provides the placement detail screen's top bar as a composable. It
 * draws the shared app bar titled with the placement's name and passes all menu and cancel-dialog
 * state straight to the actions composable.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.ui.BelriraTopBar

/**
 * Holds no state of its own. The MutableState fields belong to the caller, so menu and
 * cancel-dialog changes made by the actions are seen by whoever created them.
 */
@Composable
internal fun PlacementDetailTopBar(
    placement: PlacementDTO?,
    onBack: () -> Unit,
    editable: Boolean,
    service: PlacementsService,
    menuOpen: MutableState<Boolean>,
    nav: NavHostController,
    scope: CoroutineScope,
    cancelReason: MutableState<String>,
    showCancel: MutableState<Boolean>,
) {
    BelriraTopBar(
        title = placement?.name ?: "Postavitev",
        onBack = onBack,
        actions = {
            PlacementDetailTopBarActions(
                editable = editable,
                placement = placement,
                service = service,
                menuOpen = menuOpen,
                nav = nav,
                scope = scope,
                cancelReason = cancelReason,
                showCancel = showCancel,
            )
        },
    )
}

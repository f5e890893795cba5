/*
 * Provides the placement detail screen's top bar as a composable function object. When invoked, it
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
internal class PlacementDetailTopBar(
    private val placement: PlacementDTO?,
    private val onBack: () -> Unit,
    private val editable: Boolean,
    private val service: PlacementsService,
    private val menuOpen: MutableState<Boolean>,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val cancelReason: MutableState<String>,
    private val showCancel: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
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
}

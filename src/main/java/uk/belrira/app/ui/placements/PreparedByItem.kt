/*
 * Puts the prepared-by details of one placement under a titled PlacementSection, packaged as an
 * object that a lazy list can call as an item lambda.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO

internal class PreparedByItem(
    private val placement: PlacementDTO,
    private val muted: Color,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PlacementSection(title = "Kdo je zrihtal in deleži") {
            PreparedByContent(placement, muted)
        }
    }
}

/*
 * Lists a placement's design name, optional cloud path and box, using fallback text when the
 * design or box is not set.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.ui.LabeledRow

@Composable
internal fun ColumnScope.DesignInBoxContent(
    placement: PlacementDTO,
) {
    LabeledRow(label = "Design", value = placement.designName ?: "še ni določen")
    // The cloud-path row appears only when a path is present.
    placement.designOblakPath?.let { LabeledRow(label = "V Oblaku", value = it) }
    // Serial number, followed by the model name when one is known
    val boxValue = placement.boxSerialNumber?.let {
        // A null serial gives the fallback even if a model name is set; serial A12 with model
        // M2 shows "A12 · M2".
        if (placement.boxModelName != null) "$it · ${placement.boxModelName}" else it
    } ?: "še ni izbran"
    LabeledRow(label = "Box", value = boxValue)
}

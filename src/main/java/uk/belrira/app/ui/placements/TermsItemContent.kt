/*
 * Lists a placement's setup, operating and teardown date ranges as TermRows, each in its own
 * color, and highlights the row for the current phase.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.PlacementDTO

@Composable
fun LazyItemScope.TermsItemContent(p: PlacementDTO, phase: String) {
    PlacementSection("Termini") {
        // Only the exact strings setup, operating and teardown highlight a row, so any other phase
        // highlights none.
        TermRow("Postavitev", p.setupFrom, p.setupTo, PlacementColors.orange, phase == "setup")
        TermRow("Obratovanje", p.operatingFrom, p.operatingTo, PlacementColors.operating, phase == "operating")
        TermRow("Razstavitev", p.teardownFrom, p.teardownTo, PlacementColors.teardownSolid, phase == "teardown")
    }
}

/*
 * Puts a placement's file list and upload action under a titled PlacementSection, as an item
 * lambda for a lazy list. Every value is handed on unchanged to FilesContent.
 */
package uk.belrira.app.ui.placements

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementFileDTO

@Composable
internal fun LazyItemScope.FilesItem(
    filesLoaded: Boolean,
    files: List<PlacementFileDTO>,
    muted: Color,
    editable: Boolean,
    onUpload: () -> Unit,
    service: PlacementsService,
    context: Context,
    onOpenFile: (PlacementFileDTO) -> Unit,
) {
    PlacementSection(title = "Datoteke (pogodba, skice)") {
        // Arguments are passed by position, so they must keep FilesContent's parameter
        // order; filesLoaded and editable are both Booleans, and a swap would still compile.
        FilesContent(
            filesLoaded, files, muted, editable, onUpload, service, context, onOpenFile,
        )
    }
}

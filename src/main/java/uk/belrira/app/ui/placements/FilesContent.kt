/*
 * Renders a placement's files: a small spinner until loading finishes, an empty-state note once
 * loaded with none, one FileRow per file, and an upload row when editable. The service is read
 * only for its isSaving flag.
 */
package uk.belrira.app.ui.placements

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementFileDTO

@Composable
internal fun ColumnScope.FilesContent(
    filesLoaded: Boolean,
    files: List<PlacementFileDTO>,
    muted: Color,
    editable: Boolean,
    onUpload: () -> Unit,
    service: PlacementsService,
    context: Context,
    onOpenFile: (PlacementFileDTO) -> Unit,
) {
    // The empty note needs filesLoaded, so an empty list that has not loaded shows the spinner
    // rather than "Ni datotek.".
    if (!filesLoaded) {
        CircularProgressIndicator(Modifier.padding(8.dp).size(20.dp), strokeWidth = 2.dp)
    } else if (files.isEmpty()) {
        Text(
            text = "Ni datotek.",
            style = MaterialTheme.typography.bodyMedium,
            color = muted,
            modifier = Modifier.padding(vertical = 6.dp),
        )
    }
    // Rows render for whatever list is given, even while the spinner shows.
    for (file in files) {
        // Keyed on the callback and the file, so each FileRow gets the same click lambda
        // across recompositions until either one changes.
        val openFile = remember(onOpenFile, file) { { onOpenFile(file) } }
        FileRow(file = file, context = context, onOpen = openFile)
    }
    if (editable) {
        // The divider only separates the upload row from file rows or a spinner above it;
        // after the empty note it is left out.
        if (files.isNotEmpty() || !filesLoaded) HorizontalDivider()
        // Upload is disabled while the service reports a save in progress.
        ActionRow(
            icon = Icons.Default.Upload,
            label = "Naloži datoteko",
            onClick = onUpload,
            enabled = !service.isSaving,
        )
    }
}

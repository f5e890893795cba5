/*
 * Reads a picked document from a content URI and uploads it to the placement, then puts the
 * returned file record into the shared list; an unreadable document only posts an error notice.
 */
package uk.belrira.app.ui.placements

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.api.services.Notice
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementFileDTO

internal suspend fun importPlacementFile(
    context: Context,
    uri: Uri,
    service: PlacementsService,
    placement: PlacementDTO,
    files: MutableState<List<PlacementFileDTO>>,
) {
    val doc = readDocument(context, uri)
    if (doc == null) {
        service.notice = Notice("Datoteke ni mogoče prebrati.", true)
        return
    }
    val ok = service.upload(placement.id, doc.name, doc.mimeType, doc.bytes)
    // A null upload result leaves the list unchanged.
    ok?.let { created ->
        // Newly uploaded file goes to the top of the list
        files.value = listOf(created) + files.value
    }
}

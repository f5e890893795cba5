/*
 * Draws the placement detail body in one of three states: the placement's details once it is
 * present, a skeleton while the service reports loading, or an empty state otherwise. The
 * file-open, import and location-day actions are built here as remembered lambdas and handed to
 * DetailContent, which decides when to call them.
 */
package uk.belrira.app.ui.placements

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementFileDTO
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.SectionSkeleton

/**
 * The files list and its loaded flag arrive as caller-owned state, so reading their values inside
 * the body recomposes it whenever the caller updates them.
 */
@Composable
internal fun PlacementDetailBody(
    placement: PlacementDTO?,
    service: PlacementsService,
    editable: Boolean,
    scope: CoroutineScope,
    context: Context,
    importer: ManagedActivityResultLauncher<Array<String>, Uri?>,
    nav: NavHostController,
    files: MutableState<List<PlacementFileDTO>>,
    filesLoaded: MutableState<Boolean>,
    padding: PaddingValues,
) {
    Box(Modifier.fillMaxSize().padding(padding)) {
        val p = placement
        if (p != null) {
            val fileList = files.value
            val fileListLoaded = filesLoaded.value
            // Keyed on scope, service and context, so one lambda instance survives
            // recompositions until one of them changes. A click launches a coroutine that asks
            // the service for the file's URL and opens it externally, doing nothing when the
            // URL is null.
            val onFileClickHoisted = remember(scope, service, context) {
                { f: PlacementFileDTO ->
                    scope.launch {
                        val url = service.fileUrl(f)
                        if (url != null) openExternal(context, url)
                    }
                    // Without this the lambda would return the launched Job instead of Unit.
                    Unit
                }
            }
            val onImportHoisted = remember(importer) {
                {
                    // The filter ends with a wildcard, so any file type can be picked. The
                    // chosen Uri goes to the result callback registered with the launcher.
                    importer.launch(arrayOf("application/pdf", "image/*", "*/*"))
                }
            }
            // Builds the route from both values, e.g. locationId "7" and ymd "d" give
            // placement/day/7/d.
            val onLocationDayHoisted = remember(nav) {
                { locationId: String, ymd: String ->
                    nav.navigate("placement/day/$locationId/$ymd")
                }
            }
            DetailContent(
                p = p,
                service = service,
                editable = editable,
                files = fileList,
                filesLoaded = fileListLoaded,
                onFileClick = onFileClickHoisted,
                onImport = onImportHoisted,
                onLocationDay = onLocationDayHoisted,
            )
        } else if (service.isLoading) {
            // Reached only while placement is null and the service is still loading.
            Column(Modifier.padding(20.dp)) { SectionSkeleton(6) }
        } else {
            // Placement is null and nothing is loading, so it is treated as no longer
            // existing.
            EmptyState(
                icon = Icons.Default.EventBusy,
                title = "Postavitve ni",
                description = "Morda je bila odstranjena na spletu.",
            )
        }
    }
}

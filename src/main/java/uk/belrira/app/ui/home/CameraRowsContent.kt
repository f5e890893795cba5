/*
 * Lists a location group's cameras in order, and each row's snapshot callback writes a URL into
 * the shared selectedSnapshot state for the caller to read.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.SurveillanceLocationGroup

/** The group's cameras as rows, separated by indented dividers. */
@Composable
internal fun CameraRowsContent(
    group: SurveillanceLocationGroup,
    selectedSnapshot: MutableState<String?>,
) {
    // remember is called once per camera in the same order, so each row keeps its callback across
    // recompositions.
    group.cameras.forEachIndexed { index, camera ->
        SurveillanceCameraRow(camera, remember { { url: String -> selectedSnapshot.value = url } })
        // Dividers go only between rows: with three cameras (lastIndex 2), dividers follow indices
        // 0 and 1. An empty or single-camera group gets none.
        if (index < group.cameras.lastIndex) {
            HorizontalDivider(Modifier.padding(start = 16.dp))
        }
    }
}

/*
 * Renders one pager page by looking up its photo and routing its tap and drag callbacks into
 * caller-owned state, which every page writes to.
 */
package uk.belrira.app.core.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

 /** Each page is a [ZoomablePhoto]. Tap on the photo toggles chrome; drag progress is stored in [dragProgress]. */
 private class PhotoPageContent(
    private val photos: List<LocationRecentBoothPhotoDTO>,
    private val onDismiss: () -> Unit,
    private val chromeVisible: MutableState<Boolean>,
    private val dragProgress: MutableFloatState,
 ) {

    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // Direct indexing throws when page is outside photos, so the pager's page count must not
        // exceed photos.size.
        val photo = photos[page]
        ZoomablePhoto(
            photo = photo,
            onTap = {
                chromeVisible.value = !chromeVisible.value
            },
            onDragProgress = {
                dragProgress.floatValue = it
            },
            onDismiss = onDismiss,
        )
    }
}

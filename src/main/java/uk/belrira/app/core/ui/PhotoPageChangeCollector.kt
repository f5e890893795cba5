/*
 * Turns each emitted page index into its photo and hands that photo to the callback.
 */
package uk.belrira.app.core.ui

import kotlinx.coroutines.flow.FlowCollector
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

/** Reports the photo at each new page index back to the dialog caller. */
private class PhotoPageChangeCollector(
    private val photos: List<LocationRecentBoothPhotoDTO>,
    private val onPageChanged: (LocationRecentBoothPhotoDTO) -> Unit,
 ) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // Out-of-range indices such as -1 or photos.size are skipped without calling the callback.
        photos.getOrNull(value)?.let(
            onPageChanged
        )
    }
}

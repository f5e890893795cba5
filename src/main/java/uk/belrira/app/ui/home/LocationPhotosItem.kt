/*
 * Renders a lazy-list item with a location's recent booth photos inside a titled card, laid out as
 * a grid of three thumbnails per row. When the list is empty, a muted status line from the
 * overview service is shown instead. Tapping a thumbnail or the archive button writes the whole
 * photo list into previewPhotos and one photo id into selectedPhotoId. The caller owns both
 * states, and this item signals a selection only through them.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

@Composable
internal fun LazyItemScope.LocationPhotosItem(
    photos: List<LocationRecentBoothPhotoDTO>,
    overviewService: LocationOverviewService,
    previewPhotos: MutableState<List<LocationRecentBoothPhotoDTO>>,
    selectedPhotoId: MutableState<String?>,
) {
    LocationCardSection(
        title = "Zadnje fotografije",
    ) {
        if (photos.isEmpty()) {
            LocationMutedText(
                text = when {
                    // Loading takes priority over any error. When not loading, the non-null
                    // errorMessage is shown, otherwise the empty-archive text.
                    overviewService.isLoading -> "Nalagam …"
                    else -> overviewService.errorMessage ?: "Še ni arhiviranih fotografij."
                },
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // chunked(3) splits, for example, 7 photos into rows of 3, 3 and 1.
                photos.chunked(3).forEach { rowPhotos ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The click lambda is remembered with photos and dto as keys, so a new
                        // instance is built only when the list or that photo changes.
                        rowPhotos.forEach { dto ->
                            val onThumbnailClick = remember(photos, dto) {
                                {
                                    // The full list is stored alongside the tapped id, so the
                                    // preview can page through every photo starting from this one.
                                    previewPhotos.value = photos
                                    selectedPhotoId.value = dto.id
                                }
                            }
                            // weight(1f) gives each of the three slots an equal share of the row
                            // width, and aspectRatio(1.5f) makes the height two thirds of that
                            // width.
                            LocationRecentPhotoThumbnail(
                                dto = dto,
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1.5f),
                                onClick = onThumbnailClick,
                            )
                        }
                        // Pad incomplete rows so thumbnails keep the same width
                        repeat(3 - rowPhotos.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
            val onOpenArchiveClick = remember(photos) {
                {
                    previewPhotos.value = photos
                    // first() cannot throw here because this branch is reached only when photos is
                    // non-empty.
                    selectedPhotoId.value = photos.first().id
                }
            }
            TextButton(onClick = onOpenArchiveClick) {
                Text("Odpri arhiv")
            }
        }
    }
}

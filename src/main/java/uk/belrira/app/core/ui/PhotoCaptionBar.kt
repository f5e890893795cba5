/*
 * Draws the bottom caption panel for the photo the pager currently shows. A caller-supplied
 * caption composable replaces the default text entirely. Otherwise the panel shows the file name
 * and, for purchased photos, a purchase line with an optional copy count. Reading
 * pagerState.currentPage during composition keeps the panel in step with swipes.
 */
package uk.belrira.app.core.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

@Composable
@Suppress("UnusedReceiverParameter")
internal fun AnimatedVisibilityScope.BottomChrome(
    photos: List<LocationRecentBoothPhotoDTO>,
    pagerState: PagerState,
    caption: @Composable ((LocationRecentBoothPhotoDTO) -> Unit)?,
) {
    // The black background at 45% alpha lets the photo show through while keeping the white
    // text readable.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.Black.copy(alpha = 0.45f))
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Throws if photos is empty or currentPage is past its end, so the list must hold the
        // page being shown.
        val currentPhoto = photos[pagerState.currentPage]
        if (caption != null) {
            caption.invoke(currentPhoto)
        } else {
            Text(
                text = currentPhoto.fileName,
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (currentPhoto.purchased) {
                val copies = currentPhoto.purchasedCopies
                // With purchasedCopies = 3 the suffix is " · 3 kopij", while a null count
                // leaves only the base label.
                val copiesSuffix = if (copies != null) " · $copies kopij" else ""
                Text(
                    text = "Kupljeno$copiesSuffix",
                    color = StatusColors.green,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

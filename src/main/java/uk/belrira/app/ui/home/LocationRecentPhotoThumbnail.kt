/*
 * One recent booth photo as a rounded, tappable thumbnail; purchased photos carry a small badge.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO
import uk.belrira.app.core.ui.BoothPhotoImage
import uk.belrira.app.core.ui.StatusColors

/**
 * Draws one photo DTO as a tile whose size comes only from the caller's modifier, since the box
 * sets no size and BoothPhotoImage fills it with fillMaxSize. The whole tile, badge included, is a
 * single tap target for onClick.
 */
@Composable
internal fun LocationRecentPhotoThumbnail(
    dto: LocationRecentBoothPhotoDTO,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // clip comes before clickable, so the touch feedback stays inside the rounded corners.
    Box(modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick)) {
        BoothPhotoImage(dto, Modifier.fillMaxSize())
        // The badge depends only on purchased; purchasedCopies just adds a count to it.
        if (dto.purchased) {
            // With purchasedCopies 3 the label reads "Kupljeno · 3", with null it is plain
            // "Kupljeno", and a count of 0 still prints. The padding before background moves the
            // green pill 4dp in from the corner, and the padding after it spaces the text inside
            // the pill.
            Text(
                dto.purchasedCopies?.let { "Kupljeno · $it" } ?: "Kupljeno",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(4.dp)
                    .background(StatusColors.green, RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

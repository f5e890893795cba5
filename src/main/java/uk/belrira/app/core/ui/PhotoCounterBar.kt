/*
 * Draws the viewer's top bar: a close button that calls onDismiss and a position counter read from
 * the pager state. The AnimatedVisibilityScope receiver means it is called from an
 * AnimatedVisibility content lambda, so it appears and hides with that animation. Because the
 * counter reads pagerState.currentPage during composition, the bar recomposes whenever the current
 * page changes.
 */
package uk.belrira.app.core.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

@Composable
internal fun AnimatedVisibilityScope.TopChrome(
    onDismiss: () -> Unit,
    pagerState: PagerState,
    photos: List<LocationRecentBoothPhotoDTO>,
) {
    // statusBarsPadding keeps the button and counter below the system status bar, and the 4dp
    // inset is added on top of it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        IconButton(onClick = onDismiss) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Zatvori",
                tint = Color.White,
            )
        }
        // currentPage is zero-based, so with 12 photos the first page shows "1 / 12" and the
        // last shows "12 / 12".
        Text(
            text = "${pagerState.currentPage + 1} / ${photos.size}",
            modifier = Modifier.padding(start = 4.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

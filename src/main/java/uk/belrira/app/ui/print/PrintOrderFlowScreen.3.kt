/*
 * Renders one picked photo as an order item: the thumbnail inside a PLPolaroid frame (given the
 * tilt value), a round close badge over its top-right corner, and a pill-shaped stepper showing
 * the copy count. Every action goes through the shared PrintOrderStore passed in. The cell reads
 * only store.isBusy and photo.copies to decide which controls are enabled.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.print.PickedPhoto
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLPolaroid
import uk.belrira.app.core.ui.PrintTheme

// Draws one picked photo with its remove badge and its copy-count controls.
@Composable
private fun PhotoCell(store: PrintOrderStore, photo: PickedPhoto, tilt: Float, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The Box lets the close badge overlay the framed image, and the badge is declared second
        // so it draws on top.
        Box {
            PLPolaroid(tilt, false) {
                // Cropping to a full-width 3:2 box gives every photo the same height whatever its
                // own shape, and the file name serves as the accessibility description.
                Image(
                    bitmap = photo.thumbnail.asImageBitmap(),
                    contentDescription = photo.fileName,
                    modifier = Modifier.fillMaxWidth().aspectRatio(3f / 2f),
                    contentScale = ContentScale.Crop,
                )
            }
            // With an offset of 4dp right and 6dp up, the 26dp badge sits partly outside the
            // frame's corner. Clicks are disabled while store.isBusy is true, so removal cannot
            // start then.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-6).dp)
                    .size(26.dp)
                    .background(PrintTheme.ink.copy(alpha = 0.75f), CircleShape)
                    .clickable(enabled = !store.isBusy) { store.remove(photo) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Odstrani sliko",
                    modifier = Modifier.size(14.dp),
                    tint = Color.White,
                )
            }
        }

        // Copy-count stepper
        Row(
            modifier = Modifier
                .background(PrintTheme.brand100, RoundedCornerShape(50)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Enabled only above one copy, so this stepper never asks for fewer than one. At 2
            // copies a tap is allowed, and at 1 the button is passed enabled = false.
            CopiesButton(
                icon = Icons.Default.Remove,
                label = "Manj kopij",
                enabled = photo.copies > 1,
                onClick = { decrementCopies(store, photo) },
            )
            // Shows the count followed by a multiplication sign, so 3 becomes "3×". The minimum
            // width keeps at least 30dp for the label even when it is a single digit.
            Text(
                text = "${photo.copies}\u00d7",
                modifier = Modifier.widthIn(min = 30.dp),
                color = PrintTheme.ink,
                textAlign = TextAlign.Center,
                style = PrintTheme.display(15, FontWeight.SemiBold),
            )
            // Unlike the decrement button, this one has no upper limit here and ignores
            // store.isBusy.
            CopiesButton(
                icon = Icons.Default.Add,
                label = "Ve\u010d kopij",
                enabled = true,
                onClick = { incrementCopies(store, photo) },
            )
        }
    }
}

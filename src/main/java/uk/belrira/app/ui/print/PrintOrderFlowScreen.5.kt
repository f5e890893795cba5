/*
 * Renders the review step of a print order from one PrintOrderStore: a thumbnail grid of the
 * chosen photos, the delivery address with an optional note, and the totals with a payment and
 * legal notice, followed by the order progress. The composable only reads the store's photos,
 * address, note, totals, pricing and card-payment flag and never writes to it, so what appears
 * depends entirely on the store's state at composition time.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PrintTheme

// Summary step: photo grid, delivery address and totals, each in its own card.
@Composable
private fun SummaryStep(store: PrintOrderStore) {
    // The cards stack vertically with 16 dp gaps; OrderProgress closes the column below them.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Thumbnail grid, four photos per row, cropped to fill each cell.
        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Slike", color = PrintTheme.ink, style = PrintTheme.display(18))
                val columns = 4
                // chunked splits the photos into rows of at most four, keeping their order: ten
                // photos give rows of 4, 4 and 2, and an empty list gives no rows, which leaves
                // only the title in the card.
                val rows = store.photos.chunked(columns)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    rows.forEach { row ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Each cell takes weight 1, so a row's width is split evenly and the
                            // 3:2 aspect ratio derives the height from that width; the rounded
                            // clip also trims the image and badge drawn inside the Box.
                            row.forEach { photo ->
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(3f / 2f)
                                        .clip(RoundedCornerShape(8.dp)),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    // Crop scales the thumbnail to cover the whole cell and cuts
                                    // off the overflow, so every cell looks uniform whatever the
                                    // photo's own ratio.
                                    Image(
                                        bitmap = photo.thumbnail.asImageBitmap(),
                                        contentDescription = photo.fileName,
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop,
                                    )
                                    // A single copy shows no badge; from two copies up, the count
                                    // is overlaid on the image's bottom-right corner because later
                                    // Box children draw on top.
                                    if (photo.copies > 1) {
                                        CopiesBadge(
                                            photo.copies,
                                            Modifier.align(Alignment.BottomEnd),
                                        )
                                    }
                                }
                            }
                            // Pad a short last row so its cells keep the same width.
                            repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        }

        // Delivery card: the address is shown as three lines, with the name, then street and house
        // number, then postcode and city.
        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Dostava", color = PrintTheme.ink, style = PrintTheme.display(18))
                Text(
                    "${store.address.name}\n${store.address.street} ${store.address.houseNumber}\n" +
                        "${store.address.zipCode} ${store.address.city}",
                    color = PrintTheme.inkSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The note line is omitted entirely when the note is empty.
                if (store.note.isNotEmpty()) {
                    Text(
                        "Opomba: ${store.note}",
                        color = PrintTheme.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // Totals breakdown.
        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The pricing is passed as it is, even when null, and the currency falls back to
                // "EUR" only when there is no pricing.
                PrintTotalsView(store.totals, store.pricing, store.pricing?.currency ?: "EUR")
                // Legal note; the payment sentence depends on whether card payment is enabled.
                val base = if (store.cardPaymentEnabled) {
                    "Po oddaji sledi plačilo s kartico ali Google Pay (varno prek Stripa). "
                } else {
                    "Plačilo s kartico bo na voljo kmalu; do takrat vam po prejemu naročila pošljemo navodila za plačilo. "
                }
                // The chosen payment sentence always comes before the fixed notice about
                // withdrawal and complaints, joined into a single Text.
                Text(
                    base + "Tiskane lastne fotografije so izdelane po vaših navodilih, zato "
                        + "odstop od naročila po oddaji ni mogoč (135. člen ZVPot-1); reklamacija "
                        + "za poškodovan ali napačen tisk seveda velja.",
                    color = PrintTheme.muted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // The progress view gets the same store.
        OrderProgress(store)
    }
}

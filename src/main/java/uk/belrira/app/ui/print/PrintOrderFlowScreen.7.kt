/*
 * Draws the bottom bar of the print order flow from the state in PrintOrderStore. The step passed
 * in decides which parts appear, and the store supplies the totals, the pricing currency and the
 * busy flag. The back and submit actions are handed in by the caller.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLSecondaryButton
import uk.belrira.app.core.ui.PrintTheme

// Bottom bar of the order flow: a totals line (hidden on the summary step), the back button and the submit button.
@Composable
private fun BottomBar(store: PrintOrderStore, step: OrderStep, submitEnabled: Boolean, onBack: () -> Unit, onSubmit: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        // This one-dp Cream200 strip draws a divider between the bar and the content above it.
        Box(Modifier.fillMaxWidth().height(1.dp).background(PrintTheme.Cream200))
        Column(
            Modifier.fillMaxWidth().background(PrintTheme.Cream100).padding(horizontal = 18.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Totals is read once into a local, so the null check below and both texts use the
            // same value.
            val totals = store.totals
            // The totals row shows only off the summary step and once totals exist, so with null
            // totals on PHOTOS only the buttons appear.
            if (step != OrderStep.SUMMARY && totals != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${totals.printCount} odtisov", color = PrintTheme.Muted, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.weight(1f))
                    // This falls back to "EUR" whenever pricing, or its currency, is null.
                    val currency = store.pricing?.currency ?: "EUR"
                    Text("Skupaj ${PrintFormat.money(totals.totalCents, currency)}", color = PrintTheme.Ink, style = PrintTheme.display(16, FontWeight.SemiBold))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Back is hidden on the first step, PHOTOS, and disabled while the store is busy.
                if (step != OrderStep.PHOTOS) {
                    PLSecondaryButton("Nazaj", onClick = onBack, enabled = !store.isBusy, modifier = Modifier.width(110.dp))
                }
                // The label switches to "Naroči" on SUMMARY. The weight makes the button fill the
                // width left beside the 110dp back button, or the whole row on PHOTOS.
                PrintSubmitButton(
                    label = if (step == OrderStep.SUMMARY) "Naroči" else "Naprej",
                    onClick = onSubmit,
                    enabled = submitEnabled,
                    busy = store.isBusy,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

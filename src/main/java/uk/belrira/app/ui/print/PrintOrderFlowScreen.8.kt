/*
 * Renders the confirmation screen for a placed print order. It reads the order for its number,
 * counts, total and customer email, and reads the store for an optional payment notice and whether
 * card payment is on. Payment state decides the middle of the screen: an unpaid, payable order
 * gets a pay button, and a paid one gets a badge. Both actions go back to the caller through the
 * two callbacks, so the screen changes no state itself.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PrintTheme
import uk.belrira.app.core.ui.PLPrimaryButton
import uk.belrira.app.core.ui.PLSecondaryButton
import uk.belrira.app.core.ui.PLSticker

@Composable
private fun DoneView(
    store: PrintOrderStore,
    order: PrintOrder,
    onPay: () -> Unit,
    onNewOrder: () -> Unit,
) {
    // Vertical scroll keeps the bottom button reachable on short screens, because the column
    // stacks many fixed-size items.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Box(modifier = Modifier.padding(top = 24.dp)) {
            PLSticker(text = "Hvala!", icon = Icons.Default.Favorite, rotate = -3f)
        }
        // The null content description marks the icon as decorative for accessibility services,
        // since the heading below carries the meaning.
        Icon(
            Icons.Default.Verified,
            null,
            modifier = Modifier.size(64.dp),
            tint = PrintTheme.brand500,
        )
        Text(
            "Naročilo ${order.numberLabel} je oddano",
            style = PrintTheme.display(26),
            color = PrintTheme.ink,
            textAlign = TextAlign.Center,
        )
        // This summary and the pay button format the same totalCents and currency, so the shown
        // total always matches the pay label.
        Text(
            "${order.photoCount} slik, ${order.printCount} odtisov · ${PrintFormat.money(order.totalCents, order.currency)}",
            style = PrintTheme.display(16, FontWeight.SemiBold),
            color = PrintTheme.inkSoft,
            textAlign = TextAlign.Center,
        )
        // The notice appears only when the store has one. Its colour follows payment state: brand
        // tone while paidAt is null, green once it is set.
        store.paymentNotice?.let { notice ->
            Text(
                notice,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                color = if (order.paidAt == null) PrintTheme.brand700 else PrintFormat.green,
                textAlign = TextAlign.Center,
            )
        }
        // All three conditions must hold for the pay button to appear. An unpaid order that is
        // cancelled, or whose card payment is disabled, fails this test and also misses the paid
        // branch, so it shows nothing here.
        if (order.paidAt == null && store.cardPaymentEnabled && order.status != PrintOrderStatus.CANCELLED) {
            PLPrimaryButton(
                "Plačaj ${PrintFormat.money(order.totalCents, order.currency)}",
                onPay,
                leadingIcon = Icons.Default.CreditCard,
            )
            Text(
                "Kartica ali Google Pay, varno prek Stripa.",
                style = MaterialTheme.typography.labelSmall,
                color = PrintTheme.muted,
            )
        } else if (order.paidAt != null) {
            // Reached whenever paidAt is non-null, whatever the status or card setting.
            PLSticker(
                "Plačano",
                Icons.Default.Check,
                background = PrintFormat.greenFill,
                foreground = PrintFormat.green,
                rotate = 2f,
            )
        }
        Text(
            "Stanje naročila spremljate v zavihku Moja naročila. Potrdilo pošljemo tudi na ${order.customer.email}.",
            style = MaterialTheme.typography.bodyMedium,
            color = PrintTheme.muted,
            textAlign = TextAlign.Center,
        )
        // This top padding adds to the column's 16 dp spacing, setting the new-order action apart
        // from the text above.
        Box(modifier = Modifier.padding(top = 8.dp)) {
            PLSecondaryButton("Novo naročilo", onNewOrder)
        }
    }
}

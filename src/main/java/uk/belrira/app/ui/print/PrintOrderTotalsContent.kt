/*
 * Shows the money breakdown of a print order: print and shipping rows, a thin divider, the larger
 * grand total, then the VAT and the payment state. Every amount is read from the order and
 * formatted with its currency. Nothing is summed or recomputed here, so the total shown is
 * order.totalCents as given.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.ui.PrintTheme

@Composable
fun ColumnScope.PrintOrderTotalsContent(order: PrintOrder) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PrintSummaryRow("Tisk", PrintFormat.money(order.printTotalCents, order.currency))
        PrintSummaryRow("Poštnina", PrintFormat.money(order.shippingCents, order.currency))
        // A full-width 1.5 dp line separates the two cost rows from the total below it.
        Box(Modifier.fillMaxWidth().height(1.5.dp).background(PrintTheme.cream200))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Skupaj", color = PrintTheme.ink, style = PrintTheme.display(18))
            Spacer(Modifier.weight(1f))
            Text(
                PrintFormat.money(order.totalCents, order.currency),
                color = PrintTheme.ink,
                style = PrintTheme.display(22),
            )
        }
        // The rate is divided by 100 for the label, so 2200 shows as "DDV 22 % (vštet)". The label
        // marks the VAT as already included in the total above it.
        PrintSummaryRow(
            "DDV ${order.vatRateBp / 100} % (vštet)",
            PrintFormat.money(order.vatCents, order.currency),
        )
        // The paid state depends only on whether paidAt is null.
        PrintSummaryRow("Plačilo", if (order.paidAt == null) "še ni plačano" else "plačano")
    }
}

/*
 * Lists the stages of a print order under a heading, and each row pairs a stage label with its
 * timestamp from the order. The four regular stages always get a row, and a cancellation row is
 * added only when cancelledAt is set.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.ui.PrintTheme

@Composable
fun ColumnScope.PrintOrderTimelineContent(order: PrintOrder) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Potek", color = PrintTheme.ink, style = PrintTheme.display(17))
        TimelineRow("Oddano", order.submittedAt)
        TimelineRow("V tisku", order.printingAt)
        // When a tracking number exists, it is passed as extra text for the shipped row.
        TimelineRow("Poslano", order.shippedAt, order.trackingNumber?.let { "pošiljka $it" })
        TimelineRow("Dostavljeno", order.deliveredAt)
        order.cancelledAt?.let { TimelineRow("Stornirano", it) }
    }
}

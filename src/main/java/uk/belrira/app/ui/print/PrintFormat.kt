/*
 * Maps money amounts and print order statuses to display text and colours. A status without its
 * own fill falls back to its text colour at low alpha.
 */
package uk.belrira.app.ui.print

import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.PrintTheme

/** Display helpers for money and order status. */
object PrintFormat {
    fun money(cents: Int, currency: String = "EUR"): String =
        DashboardFormatters.money(cents, currency)

    /**
     * Has no else branch, so every status must have its own colour.
     */
    fun statusColor(status: PrintOrderStatus): Color = when (status) {
        PrintOrderStatus.DRAFT -> PrintTheme.inkSoft
        PrintOrderStatus.RECEIVED -> PrintTheme.brand600
        PrintOrderStatus.PRINTING -> PrintTheme.teal800
        PrintOrderStatus.SHIPPED -> Color(0xFF2563EB)
        PrintOrderStatus.DELIVERED -> green
        PrintOrderStatus.CANCELLED -> Color(0xFFB91C1C)
    }

    fun statusFill(status: PrintOrderStatus): Color = when (status) {
        PrintOrderStatus.RECEIVED -> PrintTheme.brand400
        PrintOrderStatus.DELIVERED -> greenFill
        PrintOrderStatus.CANCELLED -> Color(0xFFFECACA)
        else -> statusColor(status).copy(alpha = 0.14f)
    }

    /**
     * Colours for DELIVERED text and fill.
     */
    val green = Color(0xFF15803D)
    val greenFill = Color(0xFFBBF7D0)
}

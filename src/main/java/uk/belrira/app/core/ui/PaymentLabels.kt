/*
 * Maps raw payment method, status and source codes to display labels and status colours, all keyed
 * on exact lowercase strings.
 */
package uk.belrira.app.core.ui

import androidx.compose.ui.graphics.Color

object PaymentLabels {
    /**
     * Unknown methods and statuses are shown as the raw code itself rather than dropped.
     */
    fun methodLabel(method: String): String = when (method) {
        "card" -> "Kartica"
        "coins" -> "Kovanci"
        else -> method
    }

    fun statusLabel(status: String): String = when (status) {
        "approved" -> "Odobreno"
        "refunded" -> "Vračilo"
        "voided" -> "Storno"
        else -> status
    }

    /**
     * Every source other than the two listed codes is labelled Kiosk, so new source codes also
     * appear as Kiosk.
     */
    fun sourceLabel(source: String): String = when (source) {
        "legacy-import" -> "Stara baza"
        "admin-test" -> "Test"
        else -> "Kiosk"
    }

    /**
     * Unrecognised statuses fall back to gray.
     */
    fun statusColor(status: String): Color = when (status) {
        "approved" -> StatusColors.green
        "refunded" -> StatusColors.orange
        "voided" -> StatusColors.red
        else -> StatusColors.gray
    }
}

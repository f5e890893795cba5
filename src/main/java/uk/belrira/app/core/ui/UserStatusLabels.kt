/*
 * Both lookups match exact lowercase status strings. Any other value, including a differently
 * cased one, shows its raw text as the label and gets the gray color.
 */
package uk.belrira.app.core.ui

import androidx.compose.ui.graphics.Color

// Slovenian display labels and status colors for user account states.
object UserStatusLabels {
    fun label(status: String): String = when (status) {
        "pending" -> "Čaka na potrditev"
        "active" -> "Aktiven"
        "suspended" -> "Onemogočen"
        "rejected" -> "Zavrnjen"
        else -> status
    }

    fun color(status: String): Color = when (status) {
        "pending" -> StatusColors.orange
        "active" -> StatusColors.green
        "suspended" -> StatusColors.gray
        "rejected" -> StatusColors.red
        else -> StatusColors.gray
    }
}

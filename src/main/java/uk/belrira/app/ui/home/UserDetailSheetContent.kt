/*
 * Renders read-only detail rows for one tenant user inside a caller's column: email, formatted
 * creation time, an optional phone, then a status line with a colored pill.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.LabeledRow
import uk.belrira.app.core.ui.StatusPill
import uk.belrira.app.core.ui.UserStatusLabels

/** Detail rows of a tenant user followed by the user's status. */
class UserDetailSheetContent(private val user: TenantUserDTO) {
    /**
     * An extension on ColumnScope, so it must be invoked inside a Column; the rows stack there in
     * the order written.
     */
    @Composable
    fun ColumnScope.Content() {
        LabeledRow("E-pošta", user.email)
        LabeledRow("Ustvarjen", DashboardFormatters.dateTime(user.createdAt))
        // Skips the phone row for both null and empty values, so a blank number never shows as an
        // empty row.
        if (!user.phone.isNullOrEmpty()) {
            LabeledRow("Telefon", user.phone)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the label take the leftover width, which pushes the pill to the row's
            // end.
            Text("Stanje", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // The wording and the color both come from UserStatusLabels for the same status, so
            // the pill's text and color stay matched.
            StatusPill(UserStatusLabels.label(user.status), UserStatusLabels.color(user.status))
        }
    }
}

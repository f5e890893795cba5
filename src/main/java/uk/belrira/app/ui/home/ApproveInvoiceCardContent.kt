/*
 * Shows a role dropdown and an approve action inside a column. The selected role lives in the
 * caller-owned approveRoleState. The action passes service.approve and busyState to
 * runUserDetailSheet, and sets messageState and dismisses only when approve returns true.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.RoleLabels

@Composable
internal fun ColumnScope.ApproveInvoiceCardContent(
    user: TenantUserDTO,
    service: UsersService,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    approveRoleState: MutableState<String>,
    busyState: MutableState<Boolean>,
    messageState: MutableState<String?>,
) {
    // Delegated reads and writes go to the caller's MutableState objects, so the selected role
    // survives recomposition of this content.
    var approveRole by approveRoleState
    // While busy is true the action row is disabled, which blocks a second approve during one that
    // is running.
    val busy by busyState
    var message by messageState

    HomeDropdownField(
        label = "Vloga ob potrditvi",
        value = RoleLabels.label(approveRole),
        options = UsersService.approvableRoles.map { it to RoleLabels.label(it) },
        onSelect = { approveRole = it },
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    )

    HorizontalDivider()
    HomeActionRow(
        icon = Icons.Default.CheckCircle,
        label = "Potrdi račun",
        enabled = !busy,
        onClick = {
            runUserDetailSheet(scope, busyState) {
                // If approve returns false, the message stays as it was and the card stays open.
                if (service.approve(user.id, approveRole)) {
                    message = "Račun je potrjen."
                    onDismiss()
                }
            }
        },
    )
}

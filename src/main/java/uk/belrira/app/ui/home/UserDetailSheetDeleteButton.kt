/*
 * Renders the delete confirmation button, whose click handler first closes the confirmation by
 * setting confirmDelete to false, then hands scope and working to runUserDetailSheet with the
 * removal block.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO

@Composable
internal fun UserDetailSheetDeleteButton(
    scope: CoroutineScope,
    usersService: UsersService,
    user: TenantUserDTO,
    onDismiss: () -> Unit,
    confirmDelete: MutableState<Boolean>,
    working: MutableState<Boolean>
) {
    // The removal block calls removeUserAndDismiss, so the sheet dismisses only after a successful
    // remove.
    return TextButton(
        { confirmDelete.value = false; runUserDetailSheet(scope, working) { removeUserAndDismiss(usersService, user, onDismiss) } },
        content = { Text("Izbriši", color = MaterialTheme.colorScheme.error) }
    )
}

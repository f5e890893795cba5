/*
 * Renders a text button whose click handler first passes confirmDelete and false to
 * UserDetailSheet$lambda$65, then hands scope and working to UserDetailSheet$run with the removal
 * block.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO

@Composable
private fun UserDetailSheetDeleteButton(
    scope: CoroutineScope,
    usersService: UsersService,
    user: TenantUserDTO,
    onDismiss: () -> Unit,
    confirmDelete: MutableState<Boolean>,
    working: MutableState<Boolean>
) {
    // The removal block calls removeUserAndDismiss, so the sheet dismisses only after a successful
    // remove; the label comes from the shared composable singleton lambda.
    return TextButton(
        { `UserDetailSheet$lambda$65`(confirmDelete, false); `UserDetailSheet$run`(scope, working) { removeUserAndDismiss(usersService, user, onDismiss) } },
        content = `ComposableSingletons$UsersListScreenKt`.INSTANCE.`getLambda_13$app_release`()
    )
}

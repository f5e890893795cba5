/*
 * Builds a click callback that passes the approving state and this user to
 * UsersListScreen$lambda$12.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.TenantUserDTO

private fun approveUserAction(
    user: TenantUserDTO,
    approving: MutableState<TenantUserDTO>
): Function0<Unit> { return { `UsersListScreen$lambda$12`(approving, user) } }

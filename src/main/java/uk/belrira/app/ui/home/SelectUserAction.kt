/*
 * Builds a click callback that passes the selected state and this user to
 * UsersListScreen$lambda$9.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.TenantUserDTO

private fun selectUserAction(
    user: TenantUserDTO,
    selected: MutableState<TenantUserDTO>
): Function0<Unit> { return { `UsersListScreen$lambda$9`(selected, user) } }

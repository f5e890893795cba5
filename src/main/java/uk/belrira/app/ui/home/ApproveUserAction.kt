/*
 * Builds a click callback that writes this user into the approving state.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.TenantUserDTO

internal fun approveUserAction(
    user: TenantUserDTO,
    approving: MutableState<TenantUserDTO?>
): Function0<Unit> { return { approving.value = user } }

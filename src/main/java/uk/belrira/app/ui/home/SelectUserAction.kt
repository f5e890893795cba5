/*
 * Builds a click callback that writes this user into the selected state.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.TenantUserDTO

internal fun selectUserAction(
    user: TenantUserDTO,
    selected: MutableState<TenantUserDTO?>
): Function0<Unit> { return { selected.value = user } }

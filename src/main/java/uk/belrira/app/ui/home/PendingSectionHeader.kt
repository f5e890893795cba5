/*
 * Renders the pending section header with the number of users in the pending list.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.SectionHeader

@Composable
private fun LazyItemScope.PendingSectionHeader(
    pending: List<TenantUserDTO>
) {
    // The count is pending.size, so three pending users show (3) after the label.
    return SectionHeader("Čakajo na potrditev (${pending.size})")
}

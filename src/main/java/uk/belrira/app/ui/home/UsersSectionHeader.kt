/*
 * Renders the header for the remaining users, whose label depends on whether any users are
 * pending.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.SectionHeader

@Composable
private fun LazyItemScope.UsersSectionHeader(
    pending: List<TenantUserDTO>,
    others: List<TenantUserDTO>
) {
    // Only the label switches on pending; the count is always others.size, e.g. two pending and
    // five others shows "Ostali (5)".
    return SectionHeader(if (!pending.isEmpty()) "Ostali (${others.size})" else "Uporabniki (${others.size})")
}

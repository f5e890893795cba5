/*
 * Places the empty-state message inside a DashboardCard as one lazy list item, forwarding the
 * search state.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.ui.DashboardCard

@Composable
private fun LazyItemScope.DashboardEmptyCard(
    search: MutableState<String>
) {
    return DashboardCard { DashboardEmptyMessage(search) }
}

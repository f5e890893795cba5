/*
 * Wraps the error message in a DashboardCard so it can appear as one lazy list item.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.ui.DashboardCard

@Composable
private fun LazyItemScope.DashboardErrorCard(
    usersService: UsersService
) {
    // The card's content lambda supplies the ColumnScope receiver that DashboardErrorMessage
    // needs.
    return DashboardCard { DashboardErrorMessage(usersService) }
}

/*
 * Renders one row of a lazy list of pending users. It looks the user up by index and passes it to
 * PendingUserRow, with clicks wired to a SelectUserAction and approval to an ApproveUserAction,
 * both writing to the caller's shared state holders.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import uk.belrira.app.core.contract.TenantUserDTO

internal class PendingUserItem(
    private val items: List<TenantUserDTO>,
    private val selectedState: MutableState<TenantUserDTO?>,
    private val approvingState: MutableState<String?>,
) : Function2<LazyItemScope, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val user = items.get(index)

        PendingUserRow(
            user = user,
            onClick = remember(user) {
                SelectUserAction(
                    user = user,
                    selectedState = selectedState,
                )
            },
            onApprove = remember(user) {
                ApproveUserAction(
                    user = user,
                    approvingState = approvingState,
                )
            },
        )
    }
}

/*
 * Renders one entry of a lazy user directory list. The user at the given index is drawn in a
 * rounded, surface-coloured, full-width box, and tapping it records that user in the shared
 * selection state. The row is also told whether the entry is the signed-in user, by comparing ids
 * with the auth service's current user.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.TenantUserDTO

internal class UserItem(
    private val items: List<TenantUserDTO>,
    private val selectedState: MutableState<TenantUserDTO?>,
    private val auth: AuthService,
) : Function2<LazyItemScope, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val user = items.get(index)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(16.dp),
                )
                .clickable(
                    onClick = remember(user) {
                        SelectUserAction(
                            user = user,
                            selectedState = selectedState,
                        )
                    }
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            UserDirectoryRow(
                user = user,
                isSelf = (user.id == auth.user?.id),
                modifier = Modifier.padding(
                    start = 16.dp,
                    top = 8.dp,
                    end = 12.dp,
                    bottom = 8.dp,
                ),
            )
        }
    }
}

/*
 * Removes a user through the users service and calls onDismiss only when remove reports success.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO

internal suspend fun removeUserAndDismiss(
    usersService: UsersService,
    user: TenantUserDTO,
    onDismiss: () -> Unit
) {
    if (usersService.remove(user.id)) onDismiss()
}

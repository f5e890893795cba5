/*
 * Forwards approval of a user with the chosen role to UsersService, passing only the user's id,
 * and returns whether it succeeded.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO

internal suspend fun approveUser(usersService: UsersService, user: TenantUserDTO, role: String): Boolean {
    return usersService.approve(user.id, role)
}

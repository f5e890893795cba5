/*
 * Forwards approval of a user with the chosen role to UsersService, passing only the user's id.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO

private suspend fun approveUser(usersService: UsersService, user: TenantUserDTO, role: String) {
    usersService.approve(user.id, role)
}

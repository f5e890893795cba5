/*
 * Creates a password reset link for the user and passes the service's result straight to the
 * callback, so a null result is forwarded as null.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.PasswordResetLinkDTO
import uk.belrira.app.core.contract.TenantUserDTO

internal suspend fun UserDetailSheetCreatePasswordResetLink(
    service: UsersService,
    user: TenantUserDTO,
    setCreatedPasswordResetLink: (PasswordResetLinkDTO?) -> Unit
) {
    setCreatedPasswordResetLink(service.createPasswordResetLink(user.id))
}

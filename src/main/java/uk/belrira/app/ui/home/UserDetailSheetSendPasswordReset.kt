/*
 * Requests a reset email for the user, and only a non-null returned address is reported through
 * setMessage, so a null result leaves the message unchanged.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO

internal suspend fun UserDetailSheetSendPasswordReset(
    service: UsersService,
    user: TenantUserDTO,
    setMessage: (String?) -> Unit
) {
    service.sendPasswordReset(user.id)?.let { email ->
        setMessage("Povezava za novo geslo je poslana na $email.")
    }
}

/*
 * Builds a partial update that carries only the fields that differ from user, sends it with
 * service.update, and on success reports a message and dismisses.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.TenantUserDTO

internal suspend fun submitUserUpdate(
    trimmedName: String,
    user: TenantUserDTO,
    service: UsersService,
    onDismiss: () -> Unit,
    readRole: () -> String,
    readStatus: () -> String,
    readLocationId: () -> String,
    onMessage: (String) -> Unit,
) {
    // Each field is null when it is unchanged. For example, if readRole() returns user.role, then
    // role is null.
    val input = UsersService.UpdateInput(
        name = trimmedName.takeIf { it != user.name },
        role = readRole().takeIf { it != user.role },
        status = readStatus().takeIf { it != user.status },
        locationId = readLocationId().takeIf {
            // A null user location counts as empty, so an empty field with no prior location sends
            // no change.
            it != (user.locationId ?: "") && it.isNotEmpty()
        },
        // An emptied location field removes the user's location
        clearLocation = readLocationId() != (user.locationId ?: "") &&
            readLocationId().isEmpty(),
    )
    if (service.update(user.id, input)) {
        onMessage("Spremembe so shranjene.")
        onDismiss()
    }
}

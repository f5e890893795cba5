/*
 * Starts user and location loading as two separate coroutines in the receiver's scope, so both run
 * concurrently and neither waits for the other.
 */
package uk.belrira.app.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationsService
import uk.belrira.app.core.api.services.UsersService

internal fun CoroutineScope.reload(
    usersService: UsersService,
    locationsService: LocationsService,
) {
    launch { usersService.load() }
    launch { locationsService.load() }
}

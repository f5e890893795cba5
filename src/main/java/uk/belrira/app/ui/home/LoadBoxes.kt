/*
 * Asks the boxes service to load, suspending until that call returns.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.api.services.BoxesService

internal suspend fun loadBoxes(boxesService: BoxesService) {
    boxesService.load()
}

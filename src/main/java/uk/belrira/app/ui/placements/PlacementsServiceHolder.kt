/*
 * Caches one PlacementsService and returns it only while the same AppContainer instance is passed;
 * a different container gets a new service built from its api and cache.
 */
package uk.belrira.app.ui.placements

import uk.belrira.app.AppContainer
import uk.belrira.app.core.api.services.PlacementsService

object PlacementsServiceHolder {
    private var instance: PlacementsService? = null
    private var owner: AppContainer? = null

    fun get(container: AppContainer): PlacementsService =
        instance?.takeIf { owner === container } ?: PlacementsService(container.api, container.cache)
            .also { instance = it; owner = container }
}

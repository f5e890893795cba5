/*
 * Prefetches recent photos for each location id in list order, one call after another; an empty
 * list does nothing.
 */
package uk.belrira.app.ui.home

import android.content.Context
import uk.belrira.app.AppContainer

suspend fun prefetchAllRecentPhotos(top: List<String>, context: Context, container: AppContainer) {
    for (id in top) {
        prefetchRecentPhotos(
            context = context,
            container = container,
            locationId = id
        )
    }
}

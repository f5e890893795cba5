/*
 * Renders one pager page as the detail screen for the location of the row at that page index.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController

internal class PagerPageContent(private val pagerRows: List<BoxLocationRow>, private val nav: NavHostController) : Function4<PagerScope, Int, Composer?, Int, Unit> {
    override fun invoke(scope: PagerScope, page: Int, composer: Composer?, changed: Int) {
        // An out-of-range index or a row lacking a location leaves the page empty.
        val location = pagerRows.getOrNull(page)?.location
        if (location != null) {
            LocationDetailScreen(location.id, nav, null, true, composer = composer)
        }
    }
}

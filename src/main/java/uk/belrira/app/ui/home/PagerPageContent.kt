/*
 * Renders one pager page as the detail screen for the location of the row at that page index.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun PagerScope.PagerPageContent(pagerRows: List<BoxLocationRow>, nav: NavHostController, page: Int) {
    // An out-of-range index or a row lacking a location leaves the page empty.
    val location = pagerRows.getOrNull(page)?.location
    if (location != null) {
        LocationDetailScreen(location.id, nav, null, true)
    }
}

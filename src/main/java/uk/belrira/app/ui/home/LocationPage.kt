/*
 * One page of the locations pager: the detail screen of one location in its wide form, without a
 * top bar or back action.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun LocationPage(locationId: String, nav: NavHostController) {
    LocationDetailScreen(locationId, nav, null, true)
}

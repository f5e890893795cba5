/*
 * Draws a location group's header, with a today line built by todayText from the group and its
 * sales summary.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.SurveillanceLocationGroup
import uk.belrira.app.core.contract.LocationSalesSummaryDTO

@Composable
internal fun GroupHeaderItem(group: SurveillanceLocationGroup, summary: LocationSalesSummaryDTO) {
    GroupHeader(group, todayText(group, summary))
}

/*
 * Placeholder card shown while a list loads for the first time: a pulsing skeleton of rows.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.Composable
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.SectionSkeleton

@Composable
internal fun LoadingCard() {
    DashboardCard { SectionSkeleton(4) }
}

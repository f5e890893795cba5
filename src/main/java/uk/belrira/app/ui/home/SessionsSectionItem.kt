/*
 * Wraps the sessions body in a titled card for a lazy list item, forwarding the overview, both
 * services and the hourly range holder unchanged.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.api.services.LocationSessionsService
import uk.belrira.app.core.contract.LocationOverviewDTO

/** Seje (zloženec). */
internal class SessionsSectionItem(
    private val overview: LocationOverviewDTO?,
    private val overviewService: LocationOverviewService,
    private val sessionsService: LocationSessionsService,
    private val hourlyDays: MutableIntState,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        LocationCardSection(title = "Seje") {
            // The card's column scope becomes the content's layout scope; the content object is
            // rebuilt on each composition and keeps no state of its own.
            SessionsSectionContent(overview, overviewService, sessionsService, hourlyDays).invoke(this)
        }
    }
}

/*
 * Wraps the price section body in a titled card for a lazy list item, passing its service and
 * state holders straight through.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import uk.belrira.app.core.api.services.LocationPriceHistoryService
import uk.belrira.app.core.contract.LocationDTO

/** Cena in uspešnost (zloženec). */
internal class PriceSectionItem(
    private val priceService: LocationPriceHistoryService,
    private val priceDays: MutableIntState,
    private val showAllPriceChanges: MutableState<Boolean>,
    private val current: LocationDTO,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        LocationCardSection(title = "Cena in uspešnost") {
            // A new content object is built on every composition; it keeps no state of its own,
            // since all state lives in the holders passed in.
            PriceSectionContent(priceService, priceDays, showAllPriceChanges, current).invoke(this)
        }
    }
}

/*
 * Renders the body of the price-and-performance card into a column supplied by the caller. A
 * segmented row picks the window length held in priceDays. Early returns then choose exactly one
 * state: an error note, a loading skeleton, an empty-state note, or an explanatory note followed
 * by one block per recorded price change. priceDays and showAllPriceChanges are Compose state
 * owned by the caller, so a new window or a toggle recomposes this section, while priceService
 * supplies the loaded history and any error.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.api.services.LocationPriceHistoryService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.ui.SectionSkeleton

/** Cena in uspešnost — izbira obdobja in učinki sprememb cene. */
internal class PriceSectionContent(
    private val priceService: LocationPriceHistoryService,
    private val priceDays: MutableIntState,
    private val showAllPriceChanges: MutableState<Boolean>,
    private val current: LocationDTO,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            PriceDaysSegments(priceDays)
        }
        Spacer(Modifier.height(10.dp))
        val history = priceService.history
        // History loaded for another window length counts as not loaded yet.
        if (history == null || history.windowDays != priceDays.intValue) {
            // An error replaces the skeleton only while no history for the selected window is
            // present, so a failed load shows the message rather than figures for another window.
            if (priceService.errorMessage != null) {
                LocationMutedText("Zgodovine cene ni bilo mogoče naložiti.", useHint = true)
            } else {
                SectionSkeleton(count = 3)
            }
            return
        }
        if (history.effects.isEmpty()) {
            LocationMutedText(
                "Sprememb cene še ni zabeleženih. Odslej se vsaka sprememba cene (v kartici Osnovno ali prek pomočnika) zapiše sem, plošča pa pokaže promet, prodaje in seje na dan v ${priceDays.intValue} dneh pred in po njej.",
                useHint = true,
            )
            return
        }
        LocationMutedText(
            "Primerjava dnevnih povprečij v ${priceDays.intValue} dneh pred in po spremembi; dan spremembe se ne šteje, okno pa se konča pri naslednji spremembi cene.",
            useHint = true,
        )
        // Collapsed, only the first three effects in list order are shown; with five effects,
        // three blocks appear until the toggle is pressed.
        val shown = if (showAllPriceChanges.value) history.effects else history.effects.take(3)
        for (effect in shown) {
            // The currency code comes from the loaded history, while the price symbol is looked up
            // from the current location's country.
            LocationPriceEffectBlock(
                context = effect,
                currencyCode = history.currency,
                priceSymbol = LocationSettingsCatalog.priceSymbol(current.country),
            )
        }
        // With three or fewer effects nothing is hidden, so no toggle is offered.
        if (history.effects.size > 3) {
            TextButton(onClick = { showAllPriceChanges.value = !showAllPriceChanges.value }) {
                PriceToggleLabel(history, showAllPriceChanges)
            }
        }
        }
    }
}

/*
 * Composes LocationSalesTable on its own with four rows and checks the row order after header
 * taps, reading that order from each name's top position. The rows differ only in today's EUR
 * cents, where Bor has none; month and year are 100 for every row.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.core.contract.LocationSalesRowDTO
import uk.belrira.app.core.contract.LocationSalesSummaryDTO

@RunWith(AndroidJUnit4::class)
class LocationSalesTableTest {
    @get:Rule val compose = createComposeRule()

    private val names = listOf("Ana", "Bor", "Cene", "Drava")

    private fun row(name: String, todayEur: Int?) = LocationSalesRowDTO(name, name, currency = "EUR", todayNetAmountCents = 0,
        monthNetAmountCents = 0, yearNetAmountCents = 0, todayEurCents = todayEur, monthEurCents = 100, yearEurCents = 100)

    /** The location names from the top of the table down. */
    private fun order() = names.sortedBy { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }

    @Test
    fun sortsByTheTappedColumnKeepingMissingAmountsLast() {
        compose.setContent {
            LocationSalesTable(LocationSalesSummaryDTO(listOf(row("Ana", 500), row("Bor", null), row("Cene", 500), row("Drava", 900))))
        }
        // Today's amounts, highest first; equal amounts by name.
        assertEquals(listOf("Drava", "Ana", "Cene", "Bor"), order())
        // Tapping D € puts today's amounts lowest first, yet Bor, which has no amount, stays last.
        compose.onNodeWithText("D €").performClick()
        assertEquals(listOf("Ana", "Cene", "Drava", "Bor"), order())
        // The first Lokacija tap sorts the names A to Z and the second Z to A.
        compose.onNodeWithText("Lokacija").performClick()
        assertEquals(names, order())
        compose.onNodeWithText("Lokacija").performClick()
        assertEquals(names.reversed(), order())
        // The footer counts a missing amount as zero: 19 € today.
        compose.onNodeWithText("19").assertExists()
    }
}

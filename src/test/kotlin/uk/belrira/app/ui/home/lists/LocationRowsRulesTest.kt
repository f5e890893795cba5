/*
 * Tests BoxLocationRow.merge, BoxLocationRow.search and pagerRowsFor on plain DTOs. merge pairs
 * each location with the box its boxId names and turns each box no location claims into a row of
 * its own. search ranks these rows against a query. pagerRowsFor orders active locations by sales
 * and can hold a picked inactive location in front. Row ids are location: or box: followed by the
 * DTO id.
 */
package uk.belrira.app.ui.home

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import uk.belrira.app.core.contract.BoxDTO
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationSalesRowDTO
import uk.belrira.app.core.contract.LocationSalesSummaryDTO

/** The row model of the locations pager and its search: merge, search and the today ranking. */
class LocationRowsRulesTest {
    private fun box(id: String, serial: String, model: String = "Box M2") = BoxDTO(id, "t", serial, model, online = true)
    private fun loc(id: String, name: String, boxId: String? = null, active: Boolean = true, country: String = "SL") =
        LocationDTO(id = id, tenantId = "t", name = name, isActive = active, boxId = boxId, country = country)
    private fun sales(id: String, today: Int, month: Int, todayEur: Int? = null, monthEur: Int? = null) =
        LocationSalesRowDTO(id, id, currency = "EUR", todayNetAmountCents = today, monthNetAmountCents = month, yearNetAmountCents = 0,
            todayEurCents = todayEur, monthEurCents = monthEur)

    @Test
    fun mergePairsBoxesWithTheirLocationsNamedRowsFirstThenSerialsInNumberOrder() {
        val rows = BoxLocationRow.merge(
            boxes = listOf(box("b1", "B10"), box("b2", "B2"), box("b3", "A1")),
            locations = listOf(loc("z", "Zagreb", boxId = "b9"), loc("c", "Čakovec", boxId = "b3"), loc("e", "Celje")),
        )
        // Named rows sort Celje, Čakovec, Zagreb, and box b3 belongs to Čakovec. The free boxes
        // sort by number, so B2 comes before B10 although it comes after B10 as text.
        assertEquals(listOf("location:e", "location:c", "location:z", "box:b2", "box:b1"), rows.map { it.id })
        assertEquals("A1", rows[1].box?.serialNumber)
        // A box id no box has leaves the location without a box.
        assertEquals(null, rows[2].box)
    }

    @Test
    fun searchFoldsAccentsAndRanksNameStartBeforeWordStartBeforeSerialBeforeOtherFields() {
        val rows = BoxLocationRow.merge(
            boxes = listOf(box("b1", "LJU-7", model = "Mini"), box("b2", "900.1", model = "Ljubljana kiosk")),
            locations = listOf(loc("a", "Stara Ljubljana"), loc("b", "Ljubljana BTC"), loc("c", "Koper")),
        )
        // The query is trimmed and compared without case. Ljubljana BTC starts with LJU, Stara
        // Ljubljana has it at a word start, LJU-7 matches by serial, and the 900.1 box matches
        // only through its model, which gives this order.
        assertEquals(listOf("location:b", "location:a", "box:b1", "box:b2"), BoxLocationRow.search(rows, " LJU ").map { it.id })
        // The accent in kóper is folded away, so the query matches Koper.
        assertEquals(listOf("location:c"), BoxLocationRow.search(rows, "kóper").map { it.id })
        // Equal scores fall back to the name (or serial) order.
        assertEquals(listOf("location:b", "location:a", "box:b2"), BoxLocationRow.search(rows, "bljan").map { it.id })
        assertEquals(emptyList<String>(), BoxLocationRow.search(rows, "zzz").map { it.id })
        // A blank query returns the same list instance, not a copy.
        assertSame(rows, BoxLocationRow.search(rows, "   "))
    }

    @Test
    fun pagerKeepsActiveLocationsRankedByTodayThenMonthAndHoldsAPickedInactiveOneInFront() {
        val rows = BoxLocationRow.merge(emptyList(), listOf(
            loc("a", "Ajdovščina"), loc("b", "Bled"), loc("c", "Celje", active = false), loc("d", "Domžale"), loc("e", "Ečka"),
        ))
        val summary = LocationSalesSummaryDTO(listOf(
            sales("a", today = 500, month = 9_000),
            sales("b", today = 500, month = 12_000),
            // Dinars: the EUR figures rank, not the larger net amounts.
            sales("e", today = 90_000, month = 900_000, todayEur = 768, monthEur = 7_680),
        ))
        // Ečka's 768 EUR cents lead. Bled and Ajdovščina tie at 500 today, and Bled's 12 000 this
        // month beats 9 000. Domžale has no sales and comes last, and the inactive Celje is left
        // out.
        assertEquals(listOf("e", "b", "a", "d"), rows.pagerRowsFor(summary, "").map { it.location?.id })
        // Picking an active location leaves the ranking unchanged.
        assertEquals(listOf("e", "b", "a", "d"), rows.pagerRowsFor(summary, "location:a").map { it.location?.id })
        // A picked inactive location is put in front of the ranked ones.
        assertEquals(listOf("c", "e", "b", "a", "d"), rows.pagerRowsFor(summary, "location:c").map { it.location?.id })
        // Without sales the active rows keep the merge order.
        assertEquals(listOf("a", "b", "d", "e"), rows.pagerRowsFor(null, "").map { it.location?.id })
    }
}

package uk.belrira.app.ui.home

import androidx.compose.ui.geometry.Offset
import org.junit.Assert.assertEquals
import org.junit.Test
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.LocationWifiNetworkDTO
import uk.belrira.app.core.ui.clampOffset

/** The rules the detail page's editors and figures rest on. */
class LocationDetailRulesTest {
    /** The photo price takes a comma or a dot; the last one is the decimal mark; whole prices drop their decimals. */
    @Test
    fun normalizesThePhotoPrice() {
        val cases = mapOf(
            "3.5" to "3,5", "2,50" to "2,5", "2,00" to "2", " 4 " to "4", "1.234,50" to "1234,5", "1,234.5" to "1234,5",
            "3.999" to "4", "0,05" to "0,05", "abc" to null, "-1" to null, "100000" to null, "" to null,
        )
        cases.forEach { (raw, price) -> assertEquals(raw, price, LocationSettingsCatalog.normalizePhotoPrice(raw)) }
        assertEquals(12, LocationSettingsCatalog.normalizeMaxPrints("12,9"))
        assertEquals(null, LocationSettingsCatalog.normalizeMaxPrints("0,5"))
        assertEquals(null, LocationSettingsCatalog.normalizeMaxPrints("1000"))
    }

    /** Figures on the page: rounded percentages (a change under half a percent is "enako"), numbers, day ranges. */
    @Test
    fun formatsTheDetailFigures() {
        assertEquals("enako", LocationDetailFormat.percent(0.4))
        assertEquals("\u22124 %", LocationDetailFormat.percent(-3.6))
        assertEquals("+3 o. t.", LocationDetailFormat.percent(2.5, points = true))
        assertEquals("—", LocationDetailFormat.percent(null))
        assertEquals("12", LocationDetailFormat.number(12.0))
        assertEquals("12,5", LocationDetailFormat.number(12.46))
        assertEquals("5.–12. 3.", LocationDetailFormat.dayRange("2024-03-05", "2024-03-12"))
        assertEquals("5. 3. – 2. 4.", LocationDetailFormat.dayRange("2024-03-05", "2024-04-02"))
        assertEquals("30. 12. 2024 – 2. 1. 2025", LocationDetailFormat.dayRange("2024-12-30", "2025-01-02"))
        assertEquals("5. 3.", LocationDetailFormat.dayRange("2024-03-05", "2024-03-05"))
        assertEquals("x – y", LocationDetailFormat.dayRange("x", "y"))
        assertEquals("—", LocationDetailFormat.money(null, "EUR"))
        assertEquals("—", LocationDetailFormat.shortDateTime("nope"))
    }

    /** Saved networks: SSIDs trimmed and unique, priority at least 1, at most ten; a WPA password has 8 to 63 characters. */
    @Test
    fun cleansTheWifiNetworks() {
        val rows = listOf(LocationWifiNetworkDTO("  Dom ", "geslo1234", 0), LocationWifiNetworkDTO("Dom", "drugo123"), LocationWifiNetworkDTO(" "))
        assertEquals(listOf(LocationWifiNetworkDTO("Dom", "geslo1234", 1)), LocationWifiNetworkDTO.normalize(rows))
        assertEquals(10, LocationWifiNetworkDTO.normalize(List(12) { LocationWifiNetworkDTO("net$it") }).size)
        assertEquals(null, LocationWifiNetworkDTO.passwordProblem(""))
        assertEquals(null, LocationWifiNetworkDTO.passwordProblem("12345678"))
        assertEquals("Geslo WPA mora imeti 8 do 63 znakov.", LocationWifiNetworkDTO.passwordProblem("1234567"))
    }

    /** A zoomed photo pans only as far as its own edges: half the extra size each way, none at 1x. */
    @Test
    fun keepsTheZoomedPhotoWithinItsEdges() {
        assertEquals(Offset(500f, -1000f), clampOffset(1000f, 2000f, Offset(700f, -1500f), 2f))
        assertEquals(Offset(120f, 40f), clampOffset(1000f, 2000f, Offset(120f, 40f), 2f))
        assertEquals(Offset.Zero, clampOffset(1000f, 2000f, Offset(300f, 300f), 1f))
    }
}

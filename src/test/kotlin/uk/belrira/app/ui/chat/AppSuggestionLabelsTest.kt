/*
 * Checks the suggestion labels. Every status in AppSuggestionsService.statuses gets a Slovenian
 * name, an unknown one comes back unchanged, and only "done" and "rejected" count as closed.
 * Screen keys of the form name:detail become a screen name and the detail joined by " · ".
 */
package uk.belrira.app.core.api.services

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppSuggestionLabelsTest {
    @Test
    fun statusesAreNamedAndOnlyDoneAndRejectedAreClosed() {
        assertEquals(
            listOf("Nov", "Sprejet", "V delu", "Narejen", "Zavrnjen", "paused"),
            (AppSuggestionsService.statuses + "paused").map(AppSuggestionLabels::status),
        )
        assertEquals(listOf("done", "rejected"), (AppSuggestionsService.statuses + "paused").filter(AppSuggestionLabels::isClosed))
        assertFalse(AppSuggestionLabels.isClosed("paused"))
        assertTrue(AppSuggestionLabels.isClosed("done"))
    }

    @Test
    fun screenKeysBecomeTheScreenNameAndItsDetail() {
        assertEquals("Lokacija · Bled:2", AppSuggestionLabels.screen("lokacija:Bled:2"))
        assertEquals("Naročila tiska", AppSuggestionLabels.screen("narocila"))
        // An empty detail is dropped, an empty key gives the default name, and an unknown name is
        // kept as written.
        assertEquals("Klepet", AppSuggestionLabels.screen("klepet:"))
        assertEquals("Aplikacija", AppSuggestionLabels.screen(""))
        assertEquals("nastavitve · zvok", AppSuggestionLabels.screen("nastavitve:zvok"))
    }
}

package uk.belrira.app.ui.placements

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.JsonObject
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/**
 * The UI tests run with a StandardTestDispatcher, so coroutines resume on the main thread after a request as with the
 * app's own dispatcher (navigation after a save must run there). Its scroll actions then take effect only on the next
 * frame, so the test helpers that scroll in a loop (performScrollTo, performScrollToNode) never finish: the screen is
 * wide enough for all five calendar tabs and tall enough for a day screen, and lists scroll by item key. (A dialog
 * with a text field never gets idle at this size under Robolectric, so the detail's cancel dialog is tested on the
 * default screen.)
 */
internal const val WIDE_PHONE = "w500dp-h1000dp"

/**
 * Under a StandardTestDispatcher a test that ends while a snackbar is still shown leaves the following compose tests
 * of the JVM unable to get idle, so those test classes wait in @After until it has gone.
 */
internal fun ComposeTestRule.waitForSnackbarsToGo() =
    waitUntil(20_000) { onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)).fetchSemanticsNodes().isEmpty() }

/** "Več" -> "Koledar postavitev" -> the [tab] view, as a user gets there. */
internal fun ComposeTestRule.openPlacementsCalendar(tab: String) {
    waitForText("Več").performClick()
    waitForText("Koledar postavitev").performClick()
    waitForText("Išči po imenu", substring = true)
    // The calendar's tab (the shell's bottom bar may have a tab with the same name), scrolled into view on a narrow screen.
    val calendarTab = waitForNode(hasText(tab) and hasParent(hasScrollAction()))
    val node = calendarTab.fetchSemanticsNode()
    if (node.positionInRoot.x + node.size.width > onRoot().fetchSemanticsNode().size.width) calendarTab.performScrollTo()
    calendarTab.performClick()
}

/** Waits until a node matches [matcher] (e.g. a row's text but not the search field holding the same text). */
internal fun ComposeTestRule.waitForNode(matcher: SemanticsMatcher, unmerged: Boolean = false): SemanticsNodeInteraction {
    waitUntil(15_000) { onAllNodes(matcher, unmerged).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(matcher, unmerged).onFirst()
}

/** The calendar's "Nova postavitev" button (its label is hidden from the merged tree). */
internal fun ComposeTestRule.tapNewPlacementButton() = waitForNode(hasText("Nova postavitev"), unmerged = true).performClick()

/** A shown text that isn't typed into a field. */
internal fun shownText(text: String, substring: Boolean = false) = hasText(text, substring) and !hasSetTextAction()

/** Waits until no node shows [text] (a snackbar that has gone, a row that was removed). */
internal fun ComposeTestRule.waitUntilGone(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isEmpty() }

/** Seznam -> search -> the placement's row opens its detail (placement/{id}). */
internal fun ComposeTestRule.openPlacementDetail(name: String) {
    openPlacementsCalendar("Seznam")
    waitForText("Išči po imenu", substring = true).performTextInput(name)
    waitForNode(shownText(name)).performClick()
    waitForText("Lokacija v plošči")
}

/** A unique name, so a test finds its own records in the shared stand-in backend. */
internal fun uniqueName(prefix: String) = "$prefix ${System.nanoTime() % 1_000_000}"

/** A placement of this test only in the stand-in's store (operating [from]..[to], a week of setup/teardown around it). */
internal fun storePlacement(
    name: String,
    from: String = PlacementDay.addDays(PlacementDay.today(), 40),
    to: String = PlacementDay.addDays(from, 30),
    extra: Map<String, Any?> = emptyMap(),
): JsonObject = TestBackend.store.placements.add(jsonOf(
    "name" to name, "city" to "Kranj", "country" to "SL", "status" to "planned", "contractKind" to "none",
    "contractStatus" to "negotiating", "shares" to emptyList<Any>(), "createdAt" to "2026-01-01T08:00:00Z",
    "updatedAt" to "2026-01-01T08:00:00Z",
    "setupFrom" to PlacementDay.addDays(from, -3), "setupTo" to PlacementDay.addDays(from, -1),
    "operatingFrom" to from, "operatingTo" to to,
    "teardownFrom" to PlacementDay.addDays(to, 1), "teardownTo" to PlacementDay.addDays(to, 3),
    *extra.toList().toTypedArray(),
))

/** An active location of this test only, without a box. */
internal fun storeLocation(name: String): String = TestBackend.store.locations.add(jsonOf(
    "name" to name, "isActive" to true, "country" to "SL", "currency" to "EUR", "createdAt" to "2025-03-01T08:00:00Z",
    "updatedAt" to "2025-03-01T08:00:00Z", "photoPrice" to "3", "maxPrints" to 50,
)).str("id")!!

internal fun storeLocationId(name: String): String =
    TestBackend.store.locations.all().first { it.str("name") == name }.str("id")!!

package uk.belrira.app.ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlin.math.abs
import kotlinx.serialization.json.JsonObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.BelriraApplication
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

/**
 * Steps on one location's detail page as the Lokacije tab shows it. The pager keeps its neighbour pages laid out beside
 * the shown one, so every lookup here keeps to nodes within the screen's width; positions are the unclipped ones, so
 * nodes the page's list has scrolled out of view count too, and [reveal] scrolls the list to them.
 */
internal class DetailSteps(private val compose: AndroidComposeTestRule<*, MainActivity>) {
    private var width = 0f

    private val shown = SemanticsMatcher("on the shown page") { it.positionInRoot.x >= 0f && it.positionInRoot.x < width }

    /** A page's list of sections: the vertical lazy list right inside the pager. */
    private val list = hasScrollToKeyAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and
        hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))

    /**
     * Opens the Lokacije tab and picks [name] through the search field under the pager; waits until its page has loaded.
     * With [revisit] it then leaves the tab and comes back: the lists all pages share (cameras, contracts) reach only the
     * page that asked first while the pages load side by side (DataCache.load gives a key that is already loading only its
     * cached copy); on the second visit every page takes them from the cache.
     */
    fun open(name: String, revisit: Boolean = false) {
        tabWithoutSettling("Lokacije")
        compose.waitForText("po zaslužku danes", substring = true)
        width = compose.activity.window.decorView.width.toFloat()
        val cache = ApplicationProvider.getApplicationContext<BelriraApplication>().container.cache
        compose.waitUntil(30_000) { cache.activeLoads == 0 }
        pick(name)
        if (!revisit) return
        compose.waitUntil(30_000) { cache.activeLoads == 0 }
        compose.waitForText("Več").performClick()
        compose.waitForText("Lokacije").performClick()
        pick(name)
    }

    /** Picks [name] through the search field under the pager (the order of the pages follows the day's sales). */
    private fun pick(name: String) {
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(name)
        tap(hasText(name) and hasClickAction() and !hasSetTextAction())
        waitFor(list and hasAnyDescendant(hasText(name)) and hasAnyDescendant(hasText("Prodaja")))
    }

    /**
     * Taps a tab of the bottom bar as soon as it is drawn, without waiting for the screen to settle: the start tab
     * (Analiza) can keep a section loading, its skeleton shimmering, for good.
     */
    private fun tabWithoutSettling(title: String) {
        compose.mainClock.autoAdvance = false
        try {
            val end = System.currentTimeMillis() + 15_000
            while (true) {
                val tab = compose.runOnUiThread {
                    composeRoots(compose.activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
                        .firstOrNull { SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == title } }
                        ?.also { it.config[SemanticsActions.OnClick].action?.invoke() }
                }
                if (tab != null) break
                check(System.currentTimeMillis() < end) { "no tab $title" }
                Thread.sleep(10)
                compose.mainClock.advanceTimeByFrame()
            }
            compose.mainClock.advanceTimeBy(1_000)
        } finally {
            compose.mainClock.autoAdvance = true
        }
    }

    fun all(matcher: SemanticsMatcher) = compose.onAllNodes(matcher and shown).fetchSemanticsNodes()

    fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction = compose.onAllNodes(matcher and shown).onFirst()

    fun waitFor(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(15_000) { all(matcher).isNotEmpty() }
        return node(matcher)
    }

    fun text(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    fun description(text: String) = waitFor(hasContentDescription(text))

    /** Scrolls the page's list to the section with this item key (LocationDetailList). */
    fun section(key: String) {
        node(list).performScrollToKey(key)
    }

    /** Whether the page lists a section with this item key. */
    fun hasSection(key: String) = node(list).fetchSemanticsNode().config[SemanticsProperties.IndexForKey](key) >= 0

    /** The first node matching [matcher], with the page's list scrolled so that it is in view. */
    fun reveal(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        waitFor(matcher)
        return reveal(all(matcher).first())
    }

    private fun reveal(target: SemanticsNode): SemanticsNodeInteraction {
        val view = all(list).firstOrNull()
        if (view != null && generateSequence(target.parent) { it.parent }.any { it.id == view.id }) {
            val top = view.positionInRoot.y
            val bottom = top + view.size.height
            val y = target.positionInRoot.y
            val by = when {
                y < top -> y - top
                y + target.size.height > bottom -> y + target.size.height - bottom
                else -> 0f
            }
            if (by != 0f) node(list).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, by) }
        }
        return compose.onNode(SemanticsMatcher("node ${target.id}") { it.id == target.id })
    }

    fun tap(matcher: SemanticsMatcher) = click(reveal(matcher))

    /** Taps [node] once it is enabled (controls stay disabled while their change is on its way). */
    fun click(node: SemanticsNodeInteraction) {
        compose.waitUntil(15_000) { SemanticsProperties.Disabled !in node.fetchSemanticsNode().config }
        node.performClick()
    }

    fun tap(text: String) = tap(hasText(text) and hasClickAction())

    /** The node matching [matcher] that comes first below the text [title] (sections repeat the same labels). */
    fun below(title: String, matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val top = waitFor(hasText(title)).fetchSemanticsNode().positionInRoot.y
        compose.waitUntil(15_000) { all(matcher).any { it.positionInRoot.y > top } }
        return reveal(all(matcher).filter { it.positionInRoot.y > top }.minBy { it.positionInRoot.y })
    }

    /** The node matching [matcher] on the same line as the text [label] (rows put a label beside its control). */
    fun beside(label: String, matcher: SemanticsMatcher = isToggleable()): SemanticsNodeInteraction {
        val row = reveal(hasText(label)).fetchSemanticsNode().centerY
        return reveal(all(matcher).minBy { abs(it.centerY - row) })
    }

    /** The text field labelled [label]. */
    fun field(label: String) = reveal(hasSetTextAction() and hasText(label))

    /** Types [value] into the field labelled [label] and finishes with Done, which commits it. */
    fun enter(label: String, value: String) {
        field(label).performTextReplacement(value)
        field(label).performImeAction()
    }

    /** Opens the picker on the line of [label] and picks [option]. */
    fun pick(label: String, option: String) {
        click(beside(label, hasClickAction() and !hasText(label)))
        tap(hasText(option) and hasClickAction() and hasAnyAncestor(isPopup()))
    }

    /**
     * Runs [action] and waits until the snackbar shows [text], then lets it go, so it no longer covers the bottom of the
     * page. The screen shows a notice for three seconds; the clock goes by frames here, about as fast as real time, and
     * the screen is read without waiting for it to settle.
     */
    fun notice(text: String, action: () -> Unit) {
        action()
        compose.mainClock.autoAdvance = false
        try {
            val end = System.currentTimeMillis() + 15_000
            while (!showsNow(text)) {
                check(System.currentTimeMillis() < end) { "no notice \"$text\"" }
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle() // the answer resumes the screen's coroutine there
                compose.mainClock.advanceTimeByFrame()
            }
            compose.mainClock.advanceTimeBy(4_000)
        } finally {
            compose.mainClock.autoAdvance = true
        }
    }

    private fun showsNow(text: String): Boolean = compose.runOnUiThread {
        composeRoots(compose.activity.window.decorView).any { root ->
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).any { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
            }
        }
    }

    private fun composeRoots(view: View): List<ViewRootForTest> =
        (view as? ViewRootForTest)?.let { listOf(it) }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { composeRoots(group.getChildAt(it)) } }
            ?: emptyList()

    private val SemanticsNode.centerY get() = positionInRoot.y + size.height / 2f
}

/**
 * Puts back, after the test, the stand-in's records that the location settings change, so each test edits the seeded
 * locations without leaving its changes to the tests that follow.
 */
class RestoresBackend : ExternalResource() {
    private val store get() = TestBackend.store
    private val tables get() = with(store) { listOf(locations, boxes, shellyDevices, coinAcceptors, priceChanges, flowApplyStatuses) }
    private var rows = emptyList<Map<String, JsonObject>>()
    private var wifi = emptyMap<String, List<JsonObject>>()
    private var flows = emptyMap<String, JsonObject>()

    override fun before() {
        rows = tables.map { table -> table.all().associateBy { it.str("id")!! } }
        wifi = store.wifi.toMap()
        flows = store.locationFlows.toMap()
    }

    override fun after() {
        tables.zip(rows).forEach { (table, saved) ->
            table.all().forEach { row ->
                val id = row.str("id")!!
                saved[id]?.let { old -> table.update(id) { old } } ?: table.remove(id)
            }
        }
        store.wifi.clear(); store.wifi.putAll(wifi)
        store.locationFlows.clear(); store.locationFlows.putAll(flows)
    }
}

/*
 * Checks how MainActivity handles intents that arrive while it is already running, signed in as
 * admin. The rules run in order: the test backend, the admin sign-in, then the compose rule that
 * launches the activity on the admin's shell. Each test waits for a starting screen, passes an
 * intent through deliver, and checks the screen or router state it should lead to.
 */
package uk.belrira.app.core.push

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.core.alerts.LiveCardManager
import uk.belrira.app.testing.app
import uk.belrira.app.testing.container
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

/** Jobs 20-23: intents that reach the running app (notification tap, chat and suggestion links, the Stripe return). */
@RunWith(AndroidJUnit4::class)
class DeepLinksTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /** Hands [intent] to the running activity as the system does for a single-top launch. */
    private fun deliver(intent: Intent) {
        val launch = compose.activity.intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, intent)
        compose.activity.intent = launch // ActivityScenario finds its activity by the launch intent
    }

    private fun openIntent(vararg extras: Pair<String, String>) =
        Intent(app, MainActivity::class.java).apply { extras.forEach { (k, v) -> putExtra(k, v) } }

    @Test
    fun tappingTheStatusNotificationOpensAnaliza() {
        // Moves to the Več screen first, so that the Analiza tab becoming selected can only come
        // from the tap.
        compose.waitForText("Več").performClick()
        compose.waitForText("Moj profil")
        val tap = LiveCardManager.buildNotification(app, container.liveCard.currentState()).contentIntent
        // savedIntent is the Intent wrapped in the notification's PendingIntent, the one a tap
        // would send.
        deliver(shadowOf(tap).savedIntent)
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Analiza") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aChatLinkOpensTheConversationOnTheKlepetTab() {
        // Reads the seeded "Ekipa" conversation's id under the store's lock, the same lock every
        // other store access in these tests takes.
        val ekipa = synchronized(TestBackend.store) { TestBackend.store.chatConversations.all().first { it.str("title") == "Ekipa" }.str("id")!! }
        compose.waitForText("Več").performClick()
        compose.waitForText("Moj profil")
        deliver(openIntent("conversationId" to ekipa))
        compose.waitForText("Sestanek v petek ob 9h.")
    }

    @Test
    fun aSuggestionLinkOpensTheSuggestionInPredlogi() {
        val first = synchronized(TestBackend.store) { TestBackend.store.suggestions.all().first { it.str("number") == "1" }.str("id")!! }
        compose.waitForText("Lokacije")
        deliver(openIntent("suggestionId" to first))
        compose.waitForText("Predlog #1")
    }

    @Test
    fun theStripeReturnLinkIsHandedToTheWaitingCheckout() {
        compose.waitForText("Lokacije")
        val link = "belrira://print/success?orderId=order-9&paid=1"
        deliver(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // The custom-scheme link is kept as the pending payment callback. The https link delivered
        // next leaves that value unchanged.
        assertEquals(link, container.router.pendingPaymentCallback)
        deliver(Intent(Intent.ACTION_VIEW, Uri.parse("https://belrira.test/print/success?paid=1")))
        assertEquals(link, container.router.pendingPaymentCallback)
    }
}

/*
 * Checks, under Robolectric, how StripeCheckout.pay turns the link the app is reopened with into
 * an Outcome. outcomeOf starts MainActivity and launches pay on the main dispatcher. It checks
 * that the checkout URL was started as an activity, then pauses and stops the activity. Next it
 * may deliver a VIEW intent and resumes the activity so pay can finish.
 */
package uk.belrira.app.core.print

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.core.print.StripeCheckout.Outcome
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.container

/** StripeCheckout opens the checkout page and reads the outcome from the belrira:// link the app is brought back with. */
@RunWith(AndroidJUnit4::class)
class StripeCheckoutTest {
    @get:Rule(order = 0) val backend = TestBackend()

    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun outcomeOf(link: String?): Outcome {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        var outcome: Outcome? = null
        CoroutineScope(Dispatchers.Main).launch {
            outcome = StripeCheckout.pay(container.appContext, "https://checkout.example/cs_1", container.router)
        }
        // Runs the queued main-thread work, so pay has started the checkout activity before that
        // activity is inspected.
        looper.idle()
        assertEquals("https://checkout.example/cs_1", shadowOf(activity.get().application).nextStartedActivity.dataString)
        activity.pause().stop()
        looper.idleFor(Duration.ofSeconds(1))
        // With a null link the activity resumes with no new intent, the case of returning without
        // any link.
        link?.let { activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        activity.start().resume()
        looper.idleFor(Duration.ofSeconds(2))
        activity.pause().stop().destroy()
        // checkNotNull fails the test if pay has not returned after the idled time.
        return checkNotNull(outcome)
    }

    @Test
    fun theReturnLinkDecidesTheOutcome() {
        // paid=1 on print/done gives PAID, and a session_id alone gives PENDING. Any cancel path
        // gives CANCELLED, even with paid=1, and so does no link at all.
        assertEquals(Outcome.PAID, outcomeOf("belrira://print/done?paid=1"))
        assertEquals(Outcome.PENDING, outcomeOf("belrira://print/done?session_id=cs_1"))
        assertEquals(Outcome.CANCELLED, outcomeOf("belrira://print/cancel"))
        assertEquals(Outcome.CANCELLED, outcomeOf("belrira://print/order/7/cancel?paid=1"))
        assertEquals(Outcome.CANCELLED, outcomeOf(null))
    }
}

package uk.belrira.app.core.print

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import uk.belrira.app.core.push.DeepLinkRouter

/**
 * Opens the Stripe checkout inside a Chrome Custom Tab and waits for the user
 * to come back. The payment result is read from the deep link that the router
 * stores as the pending payment callback.
 */
object StripeCheckout {

    /**
     * PENDING covers a callback that has neither a cancel path nor paid=1.
     */
    enum class Outcome { PAID, PENDING, CANCELLED }

    suspend fun pay(context: Context, url: String, router: DeepLinkRouter): Outcome {
        // Clearing first keeps a callback left from an earlier checkout from being read as this
        // one's result.
        router.pendingPaymentCallback = null
        val intent = CustomTabsIntent.Builder().setShowTitle(true).build()
        // NEW_TASK lets the tab start from a context that is not an Activity.
        intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        withContext(Dispatchers.Main) { intent.launchUrl(context, Uri.parse(url)) }

        // Go-state (paused while the Custom Tab is up) → resume.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // Each first() below collects this flow anew, adding its own observer and removing it when
        // collection ends.
        val events = callbackFlow {
            val observer = LifecycleEventObserver { _, event -> trySend(event) }
            lifecycle.addObserver(observer)
            awaitClose { lifecycle.removeObserver(observer) }
        }
        // 20 × 60 × 1000 ms is 20 minutes; on timeout the method still goes on to read the
        // callback.
        withTimeoutOrNull(20 * 60 * 1000L) {
            events.filter { it == Lifecycle.Event.ON_STOP || it == Lifecycle.Event.ON_PAUSE }.first()
            events.filter { it == Lifecycle.Event.ON_RESUME }.first()
        }

        // Waits up to 1.5 s after returning for a callback to appear; if none arrives in time, the
        // field is read once more directly.
        val callback = withTimeoutOrNull(1_500L) {
            snapshotFlow { router.pendingPaymentCallback }.filterNotNull().first()
        } ?: router.pendingPaymentCallback
        // The callback is consumed so a later call cannot see it.
        router.pendingPaymentCallback = null
        if (callback == null) return Outcome.CANCELLED

        val uri = Uri.parse(callback)
        val paid = uri.getQueryParameter("paid") == "1"
        // Host print with path /cancel, or any path ending in cancel, counts as cancelled.
        val isCancel = (uri.host == "print" && uri.path == "/cancel") ||
            (uri.path?.endsWith("cancel") == true)
        // Cancel is checked first, so a cancel path with paid=1 still gives CANCELLED.
        return when {
            isCancel -> Outcome.CANCELLED
            paid -> Outcome.PAID
            else -> Outcome.PENDING
        }
    }
}

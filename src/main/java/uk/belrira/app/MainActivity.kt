/*
 * Hosts the Compose UI and turns launch and re-delivered intents into pending navigation on the
 * container's deep-link router. The same handler runs from onCreate, before content is set, and
 * from onNewIntent, so cold starts and intents sent to a running activity take one path.
 */
package uk.belrira.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import uk.belrira.app.ui.BelriraApp

class MainActivity : ComponentActivity() {

    /**
     * Read from the application on each access, relying on the Application onCreate having already
     * assigned the container.
     */
    private val container: AppContainer
        get() = (application as BelriraApplication).container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        handleIntent(intent)
        setContent {
            CompositionLocalProvider(LocalAppContainer provides container) {
                BelriraApp()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent return this one instead of the
        // launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Plačilna vrnitev prek sheme belrira.
        val data = intent?.data
        // Only URIs with this scheme become a payment callback, passed as the whole URI string.
        if (data != null && data.scheme == "belrira") {
            container.router.pendingPaymentCallback = data.toString()
        }
        // Each extra is checked on its own, so one intent can request a tab, a chat and a
        // suggestion together, and absent extras are skipped.
        intent?.getStringExtra("open")?.let { container.router.requestedTab = it }
        intent?.getStringExtra("conversationId")?.let { container.router.openChat(it) }
        intent?.getStringExtra("suggestionId")?.let { container.router.openSuggestion(it) }
    }
}

/*
 * Builds every shared service once from the application context and hands the set to the Compose
 * tree through a composition local. Construction follows the dependencies: the token store feeds
 * the API client, API, tokens and cache feed auth, and the live card manager feeds both the alert
 * coordinator and the sales card updater. Realtime receives auth, the coordinator and the chat
 * store.
 */
package uk.belrira.app

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import uk.belrira.app.core.alerts.AlertCoordinator
import uk.belrira.app.core.alerts.LiveCardManager
import uk.belrira.app.core.alerts.SalesLiveCardUpdater
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.push.DeepLinkRouter
import uk.belrira.app.core.push.NotificationsManager
import uk.belrira.app.core.realtime.RealtimeService
import uk.belrira.app.core.storage.TokenStore

/** Ročni DI kontejner. Vsi singletoni so tukaj. */
class AppContainer(context: Context) {
    /**
     * Holding the application context rather than the passed one keeps these long-lived services
     * from keeping an activity alive.
     */
    val appContext: Context = context.applicationContext
    val tokens = TokenStore(appContext)
    val api = ApiClient(tokens)
    val cache = DataCache(appContext)
    val auth = AuthService(appContext, api, tokens, cache)
    val liveCard = LiveCardManager(appContext)
    val coordinator = AlertCoordinator(liveCard)
    val chat = ChatStore(api, cache)
    val realtime = RealtimeService(api, auth, coordinator, chat)
    val salesCard = SalesLiveCardUpdater(api, liveCard)
    val router = DeepLinkRouter()
    val notificationsManager = NotificationsManager()
}

/**
 * Reading this without a provider throws, so every composable that uses it must sit inside a
 * provider.
 */
val LocalAppContainer = staticCompositionLocalOf<AppContainer> {
    error("AppContainer ni nastavljen")
}

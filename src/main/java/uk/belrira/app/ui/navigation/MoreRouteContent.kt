/*
 * Renders DashboardMoreScreen as a navigation destination and wires its callbacks: module taps go
 * through openModule, the public site flag is set in caller-owned state, and logout runs as a
 * coroutine. Logout disconnects realtime, cancels the live card refresh work, stops the sales
 * card and detaches the FCM token, then calls auth.logout, all in the caller's scope.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.AppContainer
import uk.belrira.app.core.alerts.LiveCardRefreshWorker
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.AuthUser
import uk.belrira.app.core.realtime.RealtimeService

@Composable
internal fun MoreRouteContent(
    moreModules: List<AppModule>,
    user: AuthUser?,
    auth: AuthService,
    nav: NavHostController,
    showPublicSite: MutableState<Boolean>,
    scope: CoroutineScope,
    realtime: RealtimeService,
    container: AppContainer,
) {
    DashboardMoreScreen(
        modules = moreModules,
        user = user,
        logoutDisabled = auth.isLoading,
        onSelect = { module -> openModule(nav, module) },
        onProfile = { openModule(nav, AppModule.UPORABNIK) },
        onPublicSite = { showPublicSite.value = true },
        onLogout = { launchLogout(scope, realtime, container, auth) },
    )
}

// Stops live connections and background refresh before signing out.
private fun launchLogout(
    scope: CoroutineScope,
    realtime: RealtimeService,
    container: AppContainer,
    auth: AuthService,
) {
    // The steps run one after another in this single coroutine, so auth.logout is always the
    // last call. The FCM token is detached before `auth.logout()` runs.
    scope.launch {
        realtime.disconnect()
        LiveCardRefreshWorker.cancel(container.appContext)
        container.salesCard.stop()
        container.notificationsManager.detachFcmToken()
        auth.logout()
    }
}

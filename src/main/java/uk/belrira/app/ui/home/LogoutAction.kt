/*
 * Runs logout as one suspend call, tearing down realtime, background card refresh and sales-card
 * state before ending the backend session.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.AppContainer
import uk.belrira.app.core.alerts.LiveCardRefreshWorker
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.realtime.RealtimeService

/**
 * Logout with cleanup: disconnect realtime, cancel the live card
 * refresh worker, stop the sales card, then log out of the backend.
 */
class LogoutAction(
    private val realtime: RealtimeService,
    private val container: AppContainer,
    private val auth: AuthService,
) {
    /**
     * Steps run strictly in sequence; if one throws, the remaining ones, including auth.logout,
     * are skipped.
     */
    suspend operator fun invoke() {
        realtime.disconnect()
        LiveCardRefreshWorker.cancel(container.appContext)
        container.salesCard.stop()
        auth.logout()
    }
}

/*
 * Derives a one-off connection status from the realtime service and the data cache at the given
 * time, then maps it to a label and a color; a new instance is needed to reflect later changes.
 */
package uk.belrira.app.core.ui

import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.realtime.RealtimeService

class ConnectionState(realtime: RealtimeService, cache: DataCache, now: Long) {
    enum class Kind { LIVE, REFRESHING, STALE, OFFLINE }

    val kind: Kind
    val lastUpdatedAt: Long = cache.lastUpdatedAt
    val lastFailureAt: Long = cache.lastFailureAt

    init {
        // Checks run in order, so being offline outranks an active load; for example, an update 30
        // s ago with no later failure is LIVE, while one 70 s ago is STALE.
        kind = when {
            !realtime.isConnected -> Kind.OFFLINE
            cache.activeLoads > 0 -> Kind.REFRESHING
            cache.lastUpdatedAt > 0 && (now - cache.lastUpdatedAt) < DataCache.freshMillis &&
                    cache.lastFailureAt <= cache.lastUpdatedAt -> Kind.LIVE
            else -> Kind.STALE
        }
    }

    val title: String
        get() = when (kind) {
            Kind.LIVE -> "Povezano, podatki so sveži"
            Kind.REFRESHING -> "Osveževanje …"
            Kind.STALE -> "Podatki so starejši od minute"
            Kind.OFFLINE -> "Brez povezave, prikazano zadnje stanje"
        }

    val color: Color
        get() = when (kind) {
            Kind.LIVE -> StatusColors.green
            Kind.REFRESHING -> Color(0xFFFACC15)
            Kind.STALE -> Color(0xFFFACC15)
            Kind.OFFLINE -> StatusColors.gray
        }
}

/*
 * Re-runs a screen's load whenever a refresh is requested through DataCache.requestRefresh(),
 * which bumps the cache's refreshToken. The first load stays with the caller's own effect.
 */
package uk.belrira.app.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.drop
import uk.belrira.app.LocalAppContainer

/**
 * The token's current value is skipped, so [block] runs only for requests made while the caller
 * is in composition; the latest block is used for each run.
 */
@Composable
fun RefreshOnRequest(block: suspend () -> Unit) {
    val cache = LocalAppContainer.current.cache
    val currentBlock by rememberUpdatedState(block)
    LaunchedEffect(cache) {
        snapshotFlow { cache.refreshToken }
            .drop(1)
            .collect { currentBlock() }
    }
}

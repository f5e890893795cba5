/*
 * Two fixed text labels are each wrapped once as composable lambdas with a RowScope receiver, so
 * row-based content slots can reuse the same instances.
 */
package uk.belrira.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Button contents that capture nothing, created once and shared.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$BelriraAppKt` {
    /**
     * The integer is this lambda's key in the Compose runtime, and false marks it untracked
     * because it reads no state.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-1769879020, false, @Composable fun RowScope.() {
            Text("Poskusi znova")
        }) as @Composable RowScope.() -> Unit

    internal val lambda_2: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-54638047, false, @Composable fun RowScope.() {
            Text("Prijava z drugim računom")
        }) as @Composable RowScope.() -> Unit
}

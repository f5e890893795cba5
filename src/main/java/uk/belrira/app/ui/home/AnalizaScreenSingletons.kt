/*
 * Holds fixed composable lambdas as object fields for an analysis screen. There are two
 * no-argument RowScope actions, three LazyItemScope section headers and a RowScope text label.
 * None captures state, so the same instances are passed on every recomposition.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import uk.belrira.app.core.ui.ConnectionStatusButton
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.ui.navigation.ShellTopBarActions

object AnalizaScreenSingletons {
    val connectionStatusActions: @Composable RowScope.() -> Unit = {
        ConnectionStatusButton()
    }
    val shellActions: @Composable RowScope.() -> Unit = {
        ShellTopBarActions()
    }
    val issuesHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Napake in opozorila")
    }
    val salesByLocationHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Prodaja po lokacijah")
    }
    val byYearHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Po letih")
    }
    /**
     * The RowScope receiver means this label can be placed only in a slot that supplies a
     * RowScope, unlike the LazyItemScope headers above.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Poskusi znova")
    }
}

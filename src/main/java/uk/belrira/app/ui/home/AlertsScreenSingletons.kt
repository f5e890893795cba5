/*
 * Holds fixed composable lambdas, created once as object fields, for an alerts list. There are two
 * section headers and a card whose body is an empty-state message with a check-circle icon. None
 * captures state, so every list item and recomposition reuses the same instances.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.SectionHeader

object AlertsScreenSingletons {
    val statusHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Stanje")
    }
    val issuesHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Napake in opozorila")
    }
    val allClearContent: @Composable ColumnScope.() -> Unit = {
        EmptyState(Icons.Default.CheckCircle, "Vse deluje", "Napake avtomatov in opozorila iz oblaka se prikažejo tukaj in na živi kartici takoj, ko nastanejo.")
    }
    /**
     * Passes allClearContent as DashboardCard's content, so the card body runs in a ColumnScope.
     * allClearContent is read only when allClearCard runs, not when it is created.
     */
    val allClearCard: @Composable LazyItemScope.() -> Unit = {
        DashboardCard(content = allClearContent)
    }
}

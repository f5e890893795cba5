/*
 * Collects emitted page indices and writes the id of the row at that index into the shared
 * selection state.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

// Keeps the selection in sync with the row at the emitted page index
internal class CurrentRowSelector<T>(private val currentRows: State<List<BoxLocationRow>>, private val selection: MutableState<String?>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Out-of-range indices are ignored, leaving the selection unchanged.
        val row = currentRows.value.getOrNull(value) ?: return
        if (row.id != selection.value) {
            selection.value = row.id
        }
    }
}

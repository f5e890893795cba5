/*
 * Holds one editable split-share row whose four text fields are Compose state, so changing any
 * field triggers recomposition of its readers.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One row of the split-share list. Pure state — no compose dependency beyond the observable fields. */
internal class ShareRowState(kind: String, name: String, userId: String, percent: String) {
    /**
     * Set once from System.nanoTime() when the row is created and never changed, unlike the
     * editable fields.
     */
    val id: Long = System.nanoTime()
    var kind by mutableStateOf(kind)
    var name by mutableStateOf(name)
    var userId by mutableStateOf(userId)
    var percent by mutableStateOf(percent)
}

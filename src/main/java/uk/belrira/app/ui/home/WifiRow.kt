/*
 * Holds one saved Wi-Fi network entry as an immutable row. Edits produce a copy with new values,
 * and the id stays fixed.
 */
package uk.belrira.app.ui.home

internal class WifiRow(
    val id: Long,
    val ssid: String,
    val password: String,
    val priority: Int,
    val note: String,
    val revealed: Boolean,
) {
    /** Copies the row; the id is always kept. */
    fun copy(
        ssid: String = this.ssid,
        password: String = this.password,
        priority: Int = this.priority,
        note: String = this.note,
        revealed: Boolean = this.revealed,
    ): WifiRow = WifiRow(id, ssid, password, priority, note, revealed)
}

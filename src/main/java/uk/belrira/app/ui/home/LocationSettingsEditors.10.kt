/*
 * Keeps Wi-Fi and schedule editor state in Compose MutableState holders that the caller owns.
 * Loaded networks become rows with ids from a shared counter, edits replace one row with a copy,
 * and a Boolean flag is cleared on reload and set on every edit.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import uk.belrira.app.core.contract.LocationOperatingSchedule
import uk.belrira.app.core.contract.LocationWifiNetworkDTO

/**
 * These helpers only read or assign state.value.
 */
private fun readWifiRows(state: MutableState<List<WifiRow>>): List<WifiRow> = state.value

private fun writeWifiRows(state: MutableState<List<WifiRow>>, value: List<WifiRow>) {
    state.value = value
}

private fun readWifiEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeWifiEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readWifiNextId(state: MutableState<Long>): Long = state.value

private fun writeWifiNextId(state: MutableState<Long>, value: Long) {
    state.value = value
}

// Rebuilds the rows from the loaded networks, giving each row the next free id, and clears the flag.
private fun resetWifiRows(
    wifiNextId: MutableState<Long>,
    wifiRows: MutableState<List<WifiRow>>,
    wifiEnabled: MutableState<Boolean>,
    networks: List<LocationWifiNetworkDTO>,
) {
    // The counter is not reset here, so ids keep rising across reloads: with the counter at 5 and
    // two networks, the rows get 5 and 6 and the counter ends at 7.
    val rows = networks.map { network ->
        val id = readWifiNextId(wifiNextId)
        writeWifiNextId(wifiNextId, id + 1)
        WifiRow(
            id = id,
            ssid = network.ssid,
            password = network.password,
            priority = network.priority,
            note = network.note,
            reveal = false,
        )
    }
    writeWifiRows(wifiRows, rows)
    writeWifiEnabled(wifiEnabled, false)
}

// Replaces the row with the given id by its transformed copy and sets the flag.
private fun updateWifiRow(
    wifiRows: MutableState<List<WifiRow>>,
    wifiEnabled: MutableState<Boolean>,
    id: Long,
    transform: WifiRow.() -> WifiRow,
) {
    // If no row has this id, the list is unchanged but the flag is still set.
    writeWifiRows(wifiRows, readWifiRows(wifiRows).map { if (it.id == id) it.transform() else it })
    writeWifiEnabled(wifiEnabled, true)
}

/**
 * These helpers only assign state.value.
 */
private fun writeSchedule(state: MutableState<LocationOperatingSchedule>, value: LocationOperatingSchedule) {
    state.value = value
}

private fun writeScheduleJob(state: MutableState<Job?>, value: Job?) {
    state.value = value
}

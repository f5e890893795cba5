/*
 * Serializable Wi-Fi row, with companion rules that clean a list of rows and check password
 * length.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable data class LocationWifiNetworkDTO(var ssid: String, var password: String = "", var priority: Int = 1, var note: String = "") {
    companion object {
        const val maxNetworks: Int = 10
        /**
         * Trims SSIDs and cuts them to 32 characters, then drops blank and repeated ones, keeping
         * the first, so "  home " then "home" gives one row. It raises priority to at least 1,
         * trims notes to 200 and returns at most 10 rows.
         */
        fun normalize(rows: List<LocationWifiNetworkDTO>): List<LocationWifiNetworkDTO> {
            val seen = linkedSetOf<String>()
            return rows.mapNotNull { row ->
                val ssid = row.ssid.trim().take(ssidMax)
                if (ssid.isEmpty() || !seen.add(ssid)) null else LocationWifiNetworkDTO(ssid, row.password, row.priority.coerceAtLeast(1), row.note.trim().take(noteMax))
            }.take(maxNetworks)
        }
        /**
         * An empty password passes; any other must be 8 to 63 characters long, otherwise the error
         * text is returned.
         */
        fun passwordProblem(password: String): String? = if (password.isEmpty() || password.length in passwordMin..passwordMax) null else "Geslo WPA mora imeti 8 do 63 znakov."
        const val ssidMax = 32
        const val passwordMin = 8
        const val passwordMax = 63
        const val noteMax = 200
    }
}

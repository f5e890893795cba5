/*
 * Turns a day's team rows into stops, then orders the stops that have coordinates by repeatedly
 * picking the one closest to the current position, starting from the fixed home point. Stops
 * without coordinates are appended afterwards, sorted by location name. url renders any list of
 * stops as a directions link that has home as both origin and destination and the stops as
 * pipe-separated waypoints. open passes that link to openExternal. No state carries over between
 * calls.
 */
package uk.belrira.app.ui.placements

import android.content.Context
import android.net.Uri
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementTeamDayDTO

/// Orders a day's locations (nearest neighbour, starting from home) and builds
/// a Google Maps directions URL that starts and ends at home.
/// Pure functions, no state.
object PlacementRoute {
    data class Stop(val name: String, val address: String?, val lat: Double?, val lng: Double?)

    // Home base every route starts from.
    private const val HOME_LAT = 46.3355559
    private const val HOME_LNG = 14.2161115

    /// Haversine distance in km.
    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Mean Earth radius in km, which makes the result come out in km.
        val r = 6371.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        // a is the squared half-chord and 2·r·asin(√a) turns it into arc length, so two identical
        // points give a = 0 and 0 km.
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * r * asin(sqrt(a))
    }

    /// Orders team-day rows starting from the "home" base, nearest first each
    /// time. Locations without coordinates are appended at the end, sorted by
    /// location name.
    fun order(rows: List<PlacementTeamDayDTO>, locations: List<LocationDTO>): List<Pair<PlacementTeamDayDTO, Stop>> {
        val withStop = rows.map { row ->
            val loc = locations.firstOrNull { it.id == row.locationId }
            row to Stop(
                name = row.locationName,
                address = loc?.address,
                lat = loc?.latitude,
                lng = loc?.longitude,
            )
        }

        val coords = withStop.filter { it.second.lat != null && it.second.lng != null }.toMutableList()
        val result = mutableListOf<Pair<PlacementTeamDayDTO, Stop>>()
        var curLat = HOME_LAT
        var curLng = HOME_LNG

        while (coords.isNotEmpty()) {
            // Greedy choice: minBy keeps the first of equally distant stops, so ties follow list
            // order.
            val next = coords.minBy { km(curLat, curLng, it.second.lat!!, it.second.lng!!) }
            result += next
            coords -= next
            // The chosen stop becomes the new origin for the next distance comparison.
            curLat = next.second.lat!!
            curLng = next.second.lng!!
        }

        // This also catches rows that have only one of latitude or longitude.
        val missing = withStop.filter { it.second.lat == null || it.second.lng == null }
            .sortedBy { it.first.locationName }
        return result + missing
    }

    /**
     * Picks the word form by count: 1, 2, 3–4, and every other value, such as 0 or 5, which gets
     * the last form.
     */
    fun stopsLabel(count: Int): String = when (count) {
        1 -> "1 postanek"
        2 -> "2 postanka"
        3, 4 -> "$count postanki"
        else -> "$count postankov"
    }

    /// Builds a Google Maps directions URL: home → stops (in given order) → home.
    fun url(stops: List<Stop>): String {
        val home = "$HOME_LAT,$HOME_LNG"
        // Coordinates take priority over address, and address over name; for example, lat 46.1 and
        // lng 14.5 give "46.1,14.5".
        val destinations = stops.map { stop ->
            if (stop.lat != null && stop.lng != null) "${stop.lat},${stop.lng}"
            else stop.address ?: stop.name
        }
        val builder = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
            .appendQueryParameter("api", "1")
            .appendQueryParameter("origin", home)
            .appendQueryParameter("destination", home)
            .appendQueryParameter("travelmode", "driving")

        // With no stops, the link has only origin and destination, both set to home.
        if (destinations.isNotEmpty()) {
            builder.appendQueryParameter("waypoints", destinations.joinToString("|"))
        }
        return builder.build().toString()
    }

    fun open(context: Context, stops: List<Stop>) {
        openExternal(context, url(stops))
    }
}

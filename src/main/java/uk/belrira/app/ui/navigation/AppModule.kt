/*
 * Defines the fixed set of app sections, each pairing a navigation route and display title with an
 * icon and an optional role allow-list. Navigation code turns a route string back into its section
 * with fromRoute and filters sections for the current role with isVisible. moreModules holds a
 * subset of sections in its own order, separate from declaration order.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.ui.graphics.vector.ImageVector

// restrictedRoles == null means the module is visible to every role
enum class AppModule(val route: String, val title: String, val icon: ImageVector, val restrictedRoles: List<String>?) {
    PREGLED("pregled", "Pregled", Icons.Default.Dashboard, null),
    OBVESTILA("obvestila", "Opozorila", Icons.Default.Notifications, null),
    /**
     * Restricted entries like this one are shown only to the roles listed, so isVisible(null) is
     * false here but true for PREGLED.
     */
    KOLEDAR_POSTAVITEV("koledar", "Koledar postavitev", Icons.Default.CalendarMonth, listOf("admin", "location_manager")),
    BOXES("boxes", "Boxes", Icons.Default.Inventory2, null),
    LOKACIJE("lokacije", "Lokacije", Icons.Default.Place, null),
    PROGRAMI("programi", "Programi", Icons.Default.Apps, listOf("admin", "location_manager")),
    TRANSAKCIJE("transakcije", "Transakcije", Icons.Default.Payments, null),
    ANALIZA("analiza", "Analiza", Icons.Default.BarChart, null),
    TISKALNIKI("tiskalniki", "Tiskalniki", Icons.Default.Print, null),
    NADZORNE_KAMERE("kamere", "Nadzorne kamere", Icons.Default.Videocam, listOf("admin", "location_manager")),
    KLEPET("klepet", "Klepet", Icons.AutoMirrored.Filled.Chat, null),
    NAROCILA_TISKA("narocila-tiska", "Naročila tiska", Icons.Default.PhotoLibrary, null),
    NAROCI_TISK("naroci-tisk", "Naroči tisk", Icons.Default.Print, null),
    UPORABNIK("uporabnik", "Uporabnik", Icons.Default.AccountCircle, null),
    UPORABNIKI("uporabniki", "Uporabniki", Icons.Default.Group, listOf("admin")),
    PREDLOGI("predlogi", "Predlogi", Icons.Default.Lightbulb, listOf("admin")),
    POMOCNIK("pomocnik", "Pomočnik", Icons.Default.AutoAwesome, listOf("admin"));

    companion object {
        /**
         * This order is independent of declaration order: UPORABNIKI comes after PREDLOGI here,
         * although it is declared before it.
         */
        val moreModules: List<AppModule> = listOf(
            KOLEDAR_POSTAVITEV,
            NADZORNE_KAMERE,
            NAROCILA_TISKA,
            NAROCI_TISK,
            PREDLOGI,
            UPORABNIKI
        )

        /**
         * The match is exact and case-sensitive, so an unknown or empty route gives null. If two
         * entries shared a route, the one declared first would win.
         */
        fun fromRoute(route: String): AppModule? = AppModule.entries.firstOrNull { it.route == route }
    }

    /**
     * A module with no restriction returns true for any role, null included. Otherwise the role
     * must equal a listed string exactly, so "Admin" does not match "admin".
     */
    fun isVisible(role: String?): Boolean {
        val allowed = restrictedRoles ?: return true
        return role != null && allowed.contains(role)
    }
}

/*
 * Pairs an icon vector with its descriptive text, and holds one such description for each role
 * that approval can grant.
 */
package uk.belrira.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Store
import androidx.compose.ui.graphics.vector.ImageVector

internal data class RoleDescription(val icon: ImageVector, val text: String)

/** Keyed by role code, for the roles in UsersService.approvableRoles. */
internal val roleDescriptions: Map<String, RoleDescription> = mapOf(
    "location_manager" to RoleDescription(Icons.Default.Store, "Upravlja svoje lokacije in njihove nastavitve."),
    "caretaker" to RoleDescription(Icons.Default.Build, "Skrbi za avtomate na lokaciji: papir, kovance in okvare."),
    "designer" to RoleDescription(Icons.Default.Brush, "Pripravlja predloge in grafike za avtomate."),
)

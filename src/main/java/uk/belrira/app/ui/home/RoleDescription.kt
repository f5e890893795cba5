/*
 * Pairs an icon vector with its descriptive text.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

private data class RoleDescription(val icon: ImageVector, val text: String)

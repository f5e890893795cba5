/*
 * Draws the top bar navigation icon: a close cross when closeIcon is true, otherwise a back arrow
 * that mirrors in right-to-left layouts, each with its own content description.
 */
package uk.belrira.app.core.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun BelriraTopBarIcon(closeIcon: Boolean) {
    Icon(
        imageVector = if (closeIcon) Icons.Default.Close else Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = if (closeIcon) "Zapri" else "Nazaj"
    )
}

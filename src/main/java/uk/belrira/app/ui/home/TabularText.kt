/*
 * Text style helper for numeric columns: tabular figures keep digits the same width, so amounts
 * line up under each other.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.text.TextStyle

internal fun TextStyle.tabular(): TextStyle = copy(fontFeatureSettings = "tnum")

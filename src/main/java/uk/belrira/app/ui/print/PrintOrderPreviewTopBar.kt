/*
 * Shows the previewed item's file name as the top bar title, with an action that clears the
 * preview.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import uk.belrira.app.core.contract.PrintOrderItem
import uk.belrira.app.core.ui.BelriraTopBar

/**
 * The preview button sets preview to null.
 */
@Composable
fun PrintOrderPreviewTopBar(item: PrintOrderItem, preview: MutableState<PrintOrderItem?>) = BelriraTopBar(item.fileName, actions = previewButton(preview))

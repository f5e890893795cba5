package uk.belrira.app.ui.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import uk.belrira.app.core.contract.PrintOrderItem

// Top bar action that closes the item preview.
fun previewButton(preview: MutableState<PrintOrderItem?>): @Composable RowScope.() -> Unit = { TextButton(onClick = remember { { preview.value = null } }) { previewButtonLabel() } }

// Label of the preview's close action.
@Composable
fun previewButtonLabel() {
    Text("Zapri")
}

/*
 * Shows the state of a print order. One composable draws a pill-shaped badge for a copy count. The
 * others turn the current phase of a PrintOrderStore into a status view. Creating and Submitting
 * share a spinner row, Uploading shows a counter with a bar, and Failed shows the error with a
 * resume hint. Any other phase draws nothing.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PrintTheme

/**
 * Draws the count followed by a multiplication sign, so 3 becomes "3×". The first padding sits
 * outside the background and acts as a 3dp margin. The second padding spaces the text inside the
 * pill. RoundedCornerShape(50) rounds by half the height, which gives fully rounded ends.
 */
@Composable
fun CopiesBadge(count: Int, modifier: Modifier = Modifier) {
    Text(
        text = "${count}×",
        modifier = modifier
            .padding(3.dp)
            .background(PrintTheme.brand400, RoundedCornerShape(50))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = PrintTheme.ink,
        style = PrintTheme.display(size = 11, weight = FontWeight.Bold),
    )
}

/**
 * Reads store.phase during composition, so the view follows the phase as the store changes it.
 * Phases without a branch fall to else and render nothing.
 */
@Composable
private fun OrderProgress(store: PrintOrderStore) {
    // Binding phase here lets each branch smart-cast it and read its own fields, such as done,
    // total and message.
    when (val phase = store.phase) {
        is PrintOrderStore.Phase.Creating -> ProgressLine("Ustvarjam naročilo …")
        is PrintOrderStore.Phase.Uploading -> {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = "Nalagam slike … ${phase.done}/${phase.total}",
                    color = PrintTheme.inkSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
                // With done 2 and total 5 the bar is at 0.4 and the label reads 2/5.
                LinearProgressIndicator(
                    // Guard against a zero total so the progress never divides by zero
                    progress = { phase.done.toFloat() / maxOf(1, phase.total) },
                    modifier = Modifier.fillMaxWidth(),
                    color = PrintTheme.brand500,
                    trackColor = PrintTheme.cream200,
                )
            }
        }
        is PrintOrderStore.Phase.Submitting -> ProgressLine("Oddajam naročilo …")
        is PrintOrderStore.Phase.Failed -> {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = phase.message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Fixed second line stating that images already uploaded are kept, and that
                // pressing Naroči resumes the order.
                Text(
                    text = "Že naložene slike so shranjene — pritisnite Naroči za nadaljevanje.",
                    color = PrintTheme.muted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        else -> Unit
    }
}

/**
 * Spinner and label row shared by the Creating and Submitting phases.
 */
@Composable
private fun ProgressLine(text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = PrintTheme.brand500,
            strokeWidth = 2.dp,
        )
        Text(text = text, color = PrintTheme.inkSoft, style = MaterialTheme.typography.bodyMedium)
    }
}

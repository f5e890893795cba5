/*
 * Holds three fixed composable icon lambdas for a chat thread screen. Each is built once inside
 * nested objects, so every caller shares the same instance.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    object ChatThreadScreenKt {
        /**
         * Emoji icon at 24 dp, tinted with MessengerStyle.blue, the same size and tint as
         * lambda_16.
         */
        internal val lambda_15: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.EmojiEmotions,
                contentDescription = "Emoji",
                modifier = Modifier.size(24.dp),
                tint = MessengerStyle.blue,
            )
        }

        internal val lambda_16: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.ThumbUp,
                contentDescription = "Pošlji palec gor",
                modifier = Modifier.size(24.dp),
                tint = MessengerStyle.blue,
            )
        }

        /**
         * Unlike the other two, this sets no size, so Icon falls back to its default size. Its
         * tint is the error colour of the current MaterialTheme, so it follows theme changes.
         */
        internal val lambda_17: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Prekliči snemanje",
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}

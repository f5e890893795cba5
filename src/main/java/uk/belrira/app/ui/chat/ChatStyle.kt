/*
 * Draws two small circular chat decorations: an avatar that shows either a group icon or up to two
 * initials on a pale blue circle, and a green presence dot with a surface-coloured ring. Both take
 * their colours from MessengerStyle and derive every inner measure from the single outer size, so
 * callers pass only one Dp.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Okrogel avatar z začetnicama imena ali ikono skupine. */
@Composable
fun ChatAvatar(
    name: String,
    showIcon: Boolean = false,
    size: Dp = 28.dp,
    modifier: Modifier = Modifier,
) {
    // Velikost pisave je sorazmerna velikosti avatarja.
    val textSize = with(LocalDensity.current) { (size * 0.38f).toSp() }
    // Size comes before background, so the 15% alpha blue fill is clipped to a circle exactly the
    // given diameter; at font scale 1 the default 28.dp gives text of about 10.64.sp (28 × 0.38).
    Box(
        modifier = modifier.size(size).background(MessengerStyle.blue.copy(alpha = 0.15f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // When showIcon is true the name is ignored entirely.
        if (showIcon) {
            Icon(
                Icons.Filled.Group,
                contentDescription = null,
                modifier = Modifier.size(size * 0.5f),
                tint = MessengerStyle.blue,
            )
        } else {
            // initials yields "?" for a blank name, so the circle is never empty.
            Text(
                MessengerStyle.initials(name),
                color = MessengerStyle.blue,
                fontSize = textSize,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

/** Zelen indikator prisotnosti z robom v barvi površine. */
@Composable
fun OnlineDot(size: Dp = 14.dp, borderWidth: Dp = 2.5.dp, modifier: Modifier = Modifier) {
    // The surface circle is painted first and the padding shrinks the green circle inside it, so
    // the ring is what shows between them; the defaults leave a 9.dp green dot (14 − 2 × 2.5).
    Box(
        modifier = modifier
            .size(size)
            .background(MaterialTheme.colorScheme.surface, CircleShape)
            .padding(borderWidth)
            .background(MessengerStyle.online, CircleShape),
    )
}

/*
 * A small square with the team letter, drawn like the team cells of the timeline: a setup is a
 * filled team-coloured square with a white letter, every other task an outlined square with a
 * team-coloured letter.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PlacementTeamChip(team: String, task: String, size: Dp = 22.dp) {
    val setup = task == "setup"
    val shape = RoundedCornerShape(size * 0.2f)
    Box(
        modifier = Modifier
            .size(size)
            .background(if (setup) PlacementColors.team else MaterialTheme.colorScheme.surface, shape)
            .border(1.5.dp, PlacementColors.team, shape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            team,
            color = if (setup) Color.White else PlacementColors.team,
            fontSize = (size.value * 0.55f).sp,
            lineHeight = (size.value * 0.6f).sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}


/*
 * Draws loading placeholders: rounded blocks filled with the theme's highest surface-container
 * colour, arranged to mimic rows and headings, with a pulsing fade. shimmer supplies the fade,
 * SkeletonBlock draws one block, SectionSkeleton stacks rows of blocks, and LocationSkeleton
 * combines headings with three sections, each inside a DashboardCard.
 */
package uk.belrira.app.core.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Alpha moves linearly from 0.45 to 1 over 900 ms, then back again, so a full pulse takes 1.8 s
 * and the content never fully disappears.
 */
@Composable
fun Modifier.shimmer(): Modifier { val transition = rememberInfiniteTransition(label="shimmer"); val shimmerAlpha by transition.animateFloat(0.45f, 1f, infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse), label="shimmerAlpha"); return alpha(shimmerAlpha) }
/**
 * With no width the block fills its parent's width. The caller's modifier comes first, so any
 * padding it adds sits outside the painted block.
 */
@Composable fun SkeletonBlock(height: Dp = 16.dp, width: Dp? = null, radius: Dp = 8.dp, modifier: Modifier = Modifier) { Box(modifier.then(if (width != null) Modifier.width(width) else Modifier.fillMaxWidth()).height(height).background(MaterialTheme.colorScheme.surfaceContainerHighest, RoundedCornerShape(radius))) }
/**
 * Only the first row gets the wider 120 dp label. The weighted spacer pushes the two value blocks
 * to the right edge.
 */
@Composable fun SectionSkeleton(count: Int = 3) { Column(Modifier.padding(vertical = 6.dp).shimmer(), verticalArrangement = Arrangement.spacedBy(10.dp)) { repeat(count) { idx -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) { SkeletonBlock(height = 12.dp, width = if (idx == 0) 120.dp else 90.dp); Spacer(Modifier.weight(1f)); SkeletonBlock(height = 12.dp, width = 56.dp); SkeletonBlock(height = 12.dp, width = 64.dp) } } } }
/**
 * Both this column and each SectionSkeleton apply shimmer, so the alphas multiply: section rows
 * can dim to about 0.2, while the headings stop at 0.45.
 */
@Composable fun LocationSkeleton() { Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp).shimmer(), verticalArrangement = Arrangement.spacedBy(18.dp)) { SkeletonBlock(height = 14.dp, width = 150.dp); DashboardCard { SectionSkeleton(3) }; SkeletonBlock(height = 14.dp, width = 170.dp); DashboardCard { SectionSkeleton(5) }; SkeletonBlock(height = 14.dp, width = 90.dp); DashboardCard { SectionSkeleton(4) } } }

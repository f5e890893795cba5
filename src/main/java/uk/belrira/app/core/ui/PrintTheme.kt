/*
 * Collects the Print Station colours, corner radius and headline style in one object: raw brand,
 * cream and ink ramps, plus semantic aliases that reuse those values directly or as alpha copies,
 * so editing a raw colour also changes its aliases.
 *
 * Stateless Compose building blocks for a print-and-photo look: a logo mark, tags, framed photos
 * with tape, decorative canvas textures, pill buttons, cards and a themed screen wrapper. Each
 * takes its colours and type from PrintTheme plus caller parameters and keeps no state of its own.
 * Modifier chains put shadow before background, so the shadow follows the same rounded shape that
 * gets painted. Material components placed inside PLScreen use its overridden colour scheme for
 * any colour not passed explicitly.
 */
package uk.belrira.app.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Visual tokens for the "Print Station" look.
 */
object PrintTheme {
    // Brand ramp.
    val brand50 = Color(0xFFFFF8E6)
    val brand100 = Color(0xFFFFEFC2)
    val brand200 = Color(0xFFFFDF85)
    val brand300 = Color(0xFFFFCC47)
    val brand400 = Color(0xFFFFB31A)
    val brand500 = Color(0xFFF79A00)
    val brand600 = Color(0xFFEF7D0A)
    val brand700 = Color(0xFFD45F08)

    // Paper — warm, never pure white.
    val cream50 = Color(0xFFFFFBF3)
    val cream100 = Color(0xFFFFF5E1)
    val cream200 = Color(0xFFFFEAC4)

    // Ink.
    val ink = Color(0xFF16323A)
    val inkSoft = Color(0xFF244A54)
    val teal900 = Color(0xFF0F3A3F)
    val teal800 = Color(0xFF175A5A)

    // Semantic aliases.
    val background = cream50
    /**
     * Cards stay pure white, standing out from the cream background.
     */
    val card = Color.White
    /**
     * Muted text is inkSoft at 75% alpha, so it tracks inkSoft.
     */
    val muted = inkSoft.copy(alpha = 0.75f)
    val hairline = ink.copy(alpha = 0.08f)

    val cardRadius = 24.dp
    /**
     * The shadow is tinted with ink at 14% alpha rather than using a separate colour.
     */
    val cardShadow = ink.copy(alpha = 0.14f)

    // Aliases read by the customer shell and the sign-in screen.
    val surface = card
    val accent = brand600
    val accentSoft = brand100
    val textSecondary = inkSoft
    val textMuted = muted
    /** The darkest text colour of the look, which is ink rather than pure black. */
    val black = ink

    // Spacing.
    val pagePadding = 20.dp
    val xl2 = 32.dp

    /** Display type for headlines — heavy with slightly tight tracking, in the platform SansSerif. */
    fun display(size: Int, weight: FontWeight = FontWeight.Bold) = TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = (-0.2).sp
    )
}

/** Gradient logo mark with a camera icon. */
@Composable
fun PLLogo(size: Dp = 40.dp) {
    // The corner radius is a quarter of size, so the mark scales evenly: at the default 40.dp the
    // corners are 10.dp and the icon, at size / 2, is 20.dp.
    Box(
        modifier = Modifier
            .size(size)
            .background(
                brush = Brush.linearGradient(listOf(Color(0xFFFBBF24), Color(0xFFF97316))),
                shape = RoundedCornerShape(size / 4)
            ),
        contentAlignment = Alignment.Center
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services give
        // the logo no spoken label.
        Icon(
            imageVector = Icons.Filled.CameraAlt,
            contentDescription = null,
            modifier = Modifier.size(size / 2),
            tint = Color.White
        )
    }
}

/** Angled coral sticky tag. */
@Composable
fun PLSticker(
    text: String,
    icon: ImageVector? = null,
    backgroundColor: Color = PrintTheme.brand400,
    contentColor: Color = PrintTheme.ink,
    rotation: Float = -2f,
) {
    // Modifier order matters here. rotate comes first, so shadow, background and padding all tilt
    // together. RoundedCornerShape(50) means 50 percent corners, which gives fully round pill ends
    // at any height.
    Row(
        modifier = Modifier
            .rotate(rotation)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(50),
                ambientColor = PrintTheme.ink.copy(alpha = 0.25f),
                spotColor = PrintTheme.ink.copy(alpha = 0.25f)
            )
            .background(backgroundColor, RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // With no icon, only the text is laid out and spacedBy adds no gap.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = contentColor)
        }
        // The text is uppercased here, so callers pass ordinary case. Kotlin's uppercase() uses
        // the root locale, not the device locale.
        Text(
            text = text.uppercase(),
            color = contentColor,
            style = PrintTheme.display(11, FontWeight.SemiBold).copy(letterSpacing = 0.8.sp)
        )
    }
}

/** Instant-camera print look: white frame, tiny tape sliver. */
@Composable
fun PLPolaroid(
    rotation: Float = 0f,
    showTape: Boolean = true,
    caption: String? = null,
    content: @Composable () -> Unit,
) {
    // The outer Box holds both the frame and the tape, so a single rotation turns them together
    // and the tape can be aligned against the frame.
    Box(modifier = Modifier.rotate(rotation), contentAlignment = Alignment.TopStart) {
        // The two padding calls add up: 8.dp on every side plus an extra bottom inset. The bottom
        // is 10.dp with a caption and 12.dp without, giving the thicker lower margin of an instant
        // print.
        Column(
            modifier = Modifier
                .shadow(
                    elevation = 12.dp,
                    shape = RoundedCornerShape(12.dp),
                    ambientColor = PrintTheme.cardShadow,
                    spotColor = PrintTheme.cardShadow
                )
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(8.dp)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = if (caption != null) 2.dp else 4.dp
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Clipping inside the frame rounds the photo at 6.dp, tighter than the frame's 12.dp
            // corners.
            Box(modifier = Modifier.clip(RoundedCornerShape(6.dp))) { content() }
            // The caption is held to one line, and the column's 6.dp spacing separates it from the
            // photo.
            if (caption != null) {
                Text(
                    text = caption,
                    color = PrintTheme.inkSoft,
                    maxLines = 1,
                    style = PrintTheme.display(12, FontWeight.SemiBold)
                )
            }
        }
        // The tape is declared after the Column, so it draws on top. The -7.dp offset lifts it by
        // half its 14.dp height so it straddles the top edge, and it is tilted 3 degrees
        // counter-clockwise.
        if (showTape) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (-7).dp)
                    .rotate(-3f)
                    .size(56.dp, 14.dp)
                    .background(
                        PrintTheme.brand200.copy(alpha = 0.85f),
                        RoundedCornerShape(2.dp)
                    )
            )
        }
    }
}

/** Smooth wave edge filled with [color]. */
@Composable
fun PLWave(color: Color, modifier: Modifier = Modifier.fillMaxWidth().height(40.dp)) {
    // All coordinates are in canvas pixels, so the wave stretches with whatever size the modifier
    // gives.
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val path = Path().apply {
            moveTo(0f, h / 2)
            // The curve runs from left mid-height to right mid-height. Its first control point
            // sits above the top and its second below the bottom, so it rises and then dips. With
            // h = 40px the control y values are -8 and 48.
            cubicTo(w * 0.3f, -h * 0.2f, w * 0.7f, h * 1.2f, w, h / 2)
            // These lines close the shape down the right edge and along the bottom, so only the
            // area under the curve is filled and the area above stays transparent.
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }
        drawPath(path, color)
    }
}

/** Repeating dot background texture. */
@Composable
fun PLDots(
    color: Color = PrintTheme.ink.copy(alpha = 0.08f),
    spacing: Dp = 22.dp,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // Spacing is converted to pixels once. Dots start 4px in from the top-left and repeat
        // until the edge. With a 22px step and a height of 50px, the rows fall at 4, 26 and 48.
        // The 1.2f radius is in pixels, so dot size does not scale with density.
        val step = spacing.toPx()
        var y = 4f
        while (y < size.height) {
            var x = 4f
            while (x < size.width) {
                drawCircle(color = color, radius = 1.2f, center = Offset(x, y))
                x += step
            }
            y += step
        }
    }
}

/**
 * Full-width filled pill button in the brand colour.
 */
@Composable
fun PLPrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    // The shadow goes after the caller's modifier and fillMaxWidth. Its elevation drops to 0.dp
    // when disabled, so the half-faded disabled button looks flat.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = if (enabled) 10.dp else 0.dp,
                shape = RoundedCornerShape(50),
                spotColor = PrintTheme.brand500.copy(alpha = 0.45f)
            ),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = PrintTheme.brand400,
            contentColor = PrintTheme.ink,
            disabledContainerColor = PrintTheme.brand400.copy(alpha = 0.5f),
            disabledContentColor = PrintTheme.ink.copy(alpha = 0.6f)
        ),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 15.dp)
    ) {
        // Button content is laid out in a row, so the 8.dp-wide Box acts as a spacer between icon
        // and text. The icon takes its tint from the button's content colour.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Box(modifier = Modifier.width(8.dp))
        }
        Text(text, style = PrintTheme.display(17, FontWeight.SemiBold))
    }
}

/**
 * Outlined pill variant. onDark switches the text and border to white tones for dark backgrounds.
 */
@Composable
fun PLSecondaryButton(
    text: String,
    onClick: () -> Unit,
    onDark: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    // Only contentColor is overridden, so disabled colours come from the outlinedButtonColors
    // defaults. The border colour stays the same whether enabled or not.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = if (onDark) Color.White else PrintTheme.ink
        ),
        border = BorderStroke(
            2.dp,
            if (onDark) Color.White.copy(alpha = 0.4f) else PrintTheme.ink.copy(alpha = 0.2f)
        ),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp)
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Box(modifier = Modifier.width(8.dp))
        }
        Text(text, style = PrintTheme.display(16, FontWeight.SemiBold))
    }
}

/**
 * The caller's modifier is applied first, so any outer padding it adds sits outside the shadow.
 * The padding parameter is applied after the background, which insets the content inside the card.
 */
@Composable
fun PLCard(
    modifier: Modifier = Modifier,
    padding: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 14.dp,
                shape = RoundedCornerShape(PrintTheme.cardRadius),
                ambientColor = PrintTheme.cardShadow,
                spotColor = PrintTheme.cardShadow
            )
            .background(PrintTheme.card, RoundedCornerShape(PrintTheme.cardRadius))
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/** Top-level screen wrapper that applies the theme colours and background. */
@Composable
fun PLScreen(content: @Composable () -> Unit) {
    // This copies the enclosing colour scheme and overrides only the listed roles; every other
    // role keeps its inherited value. Both surfaceContainerLowest and surfaceContainerHigh get the
    // same colour.
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme.copy(
            primary = PrintTheme.brand600,
            onPrimary = Color.White,
            background = PrintTheme.background,
            surface = PrintTheme.card,
            onBackground = PrintTheme.ink,
            onSurface = PrintTheme.ink,
            onSurfaceVariant = PrintTheme.inkSoft,
            surfaceContainerLowest = PrintTheme.cream100,
            surfaceContainerHigh = PrintTheme.cream100,
        )
    ) {
        // The Box has no size modifier and wraps its content, so the background covers only as
        // much area as the content takes up.
        Box(modifier = Modifier.background(PrintTheme.background), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}

/** Monospaced type for the sign-in screen: a small spaced label, a big headline and body text. */
object PMono {
    fun eyebrow() = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 1.5.sp
    )

    fun display() = TextStyle(
        fontSize = 40.sp,
        lineHeight = 44.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        letterSpacing = (-1).sp
    )

    fun body() = TextStyle(
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Monospace
    )
}

/** Brand gradient from light to deep orange, top to bottom, for full-screen backgrounds. */
fun PrintVibrantGradientBrush(): Brush =
    Brush.verticalGradient(listOf(PrintTheme.brand300, PrintTheme.brand500, PrintTheme.brand700))

/**
 * Labelled text field in the print look: the label sits above a rounded white field.
 * isSecure hides the typed characters.
 */
@Composable
fun PLTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    isSecure: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = label, style = PMono.eyebrow(), color = PrintTheme.inkSoft)
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            textStyle = PMono.body().copy(fontSize = 16.sp),
            visualTransformation = if (isSecure) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = PrintTheme.ink,
                unfocusedTextColor = PrintTheme.ink,
                focusedContainerColor = PrintTheme.card,
                unfocusedContainerColor = PrintTheme.card,
                focusedBorderColor = PrintTheme.brand500,
                unfocusedBorderColor = PrintTheme.ink.copy(alpha = 0.2f),
                cursorColor = PrintTheme.brand600,
            ),
        )
    }
}

/** Makes [content] tappable without the button padding and ripple shape of a TextButton. */
@Composable
fun TappableText(onTap: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(modifier = modifier.clickable(onClick = onTap), contentAlignment = Alignment.Center) {
        content()
    }
}

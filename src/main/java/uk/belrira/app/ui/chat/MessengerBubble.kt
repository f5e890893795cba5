/*
 * Draws one chat message as a Messenger-style bubble: own messages on the right in blue, other
 * people's on the left in grey, with the corners facing the neighbouring messages of the same run
 * drawn tight. In groups, other people's runs carry the sender's name on top and the avatar at the
 * bottom. Inside the bubble come the quoted reply, the attachments (images, voice notes, videos and
 * files) and the text; the reactions sit under it. A tap reveals the time, a long press offers
 * reactions. System messages are a centred line without a bubble.
 */
package uk.belrira.app.ui.chat

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.contract.ChatAttachmentDTO
import uk.belrira.app.core.contract.ChatMessageDTO

/** Emojis offered by a long press on a bubble. */
private val reactionChoices = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/**
 * Draws the bubble for one message. The caller owns the time toggle: showTime decides whether the
 * time line is drawn, and a tap only calls onReveal, so the bubble keeps no memory of having been
 * tapped. position sets the corner shape and decides whether the sender name and the avatar
 * appear. onError receives ready-made user-facing text from the image and file attachments.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessengerBubble(
    message: ChatMessageDTO,
    mine: Boolean,
    isGroup: Boolean,
    position: BubblePosition,
    showTime: Boolean,
    onReveal: () -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returns before any state is remembered, so a system message takes none of the bubble's
    // shape, menu or reaction handling. A null body draws an empty centred line.
    if (message.kind == "system") {
        Text(
            message.body.orEmpty(),
            modifier = modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 4.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return
    }
    // chat supplies react() for the menu and the chips, and meUserId for highlighting the viewer's
    // own reactions.
    val chat = LocalAppContainer.current.chat
    val scope = rememberCoroutineScope()
    // Whether the reaction menu is open, kept per bubble: a long press opens it, and picking an
    // emoji or dismissing closes it.
    var reactionMenu by remember { mutableStateOf(false) }
    // Any non-null deletedAt counts as withdrawn. It hides the reply, the attachments and the
    // body, removes the fill and turns off the long press.
    val deleted = message.deletedAt != null
    // True only for other people's messages in a group. It controls the name line, the avatar
    // column and the 36dp indent of the reactions and the time.
    val others = isGroup && !mine
    // The bubble may use at most 72% of the screen width, e.g. 288dp on a 400dp-wide screen.
    val maxWidth = LocalConfiguration.current.screenWidthDp.dp * 0.72f

    // The corners that face a neighbouring message of the same run are tight.
    val r = MessengerStyle.bubbleRadius
    val t = MessengerStyle.bubbleTightRadius
    // SINGLE joins neither neighbour, FIRST joins only the one below, MIDDLE joins both and LAST
    // joins only the one above.
    val joinedAbove = position == BubblePosition.MIDDLE || position == BubblePosition.LAST
    val joinedBelow = position == BubblePosition.FIRST || position == BubblePosition.MIDDLE
    // Own bubbles tighten their end-side corners and other people's their start-side corners, so a
    // run reads as one column on its own side. For example, an own MIDDLE bubble has tight topEnd
    // and bottomEnd and full start corners.
    val shape = if (mine) {
        RoundedCornerShape(topStart = r, topEnd = if (joinedAbove) t else r, bottomEnd = if (joinedBelow) t else r, bottomStart = r)
    } else {
        RoundedCornerShape(topStart = if (joinedAbove) t else r, topEnd = r, bottomEnd = r, bottomStart = if (joinedBelow) t else r)
    }
    // A withdrawn message gets no fill; the border added below draws it as an outline instead.
    val background = when {
        deleted -> Color.Transparent
        mine -> MessengerStyle.blue
        else -> MaterialTheme.colorScheme.surfaceContainerHigh
    }
    // White text is used only on the blue fill. A withdrawn own message has no blue behind it, so
    // it uses onSurface like the others.
    val textColor = if (mine && !deleted) Color.White else MaterialTheme.colorScheme.onSurface
    // A blank or whitespace-only body counts as absent, so no padded empty text line is drawn
    // under the attachments.
    val body = message.body?.takeIf { it.isNotBlank() }

    // fillMaxWidth gives the column the whole row width; without it, End alignment could not push
    // own bubbles to the right.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
    ) {
        // The name goes only above the first bubble of another person's run. The 46dp start
        // padding moves it right, past the avatar column.
        if (others && (position == BubblePosition.FIRST || position == BubblePosition.SINGLE)) {
            Text(
                message.senderName,
                modifier = Modifier.padding(start = 46.dp, bottom = 2.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Bottom alignment puts the avatar level with the bottom of the bubble.
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The avatar marks the end of another person's run; earlier bubbles keep its room.
            if (others) {
                // The 28dp spacer matches the avatar size, so every bubble in the run starts at
                // the same x as the last one.
                if (position == BubblePosition.LAST || position == BubblePosition.SINGLE) {
                    ChatAvatar(message.senderName, size = 28.dp)
                } else {
                    Spacer(Modifier.width(28.dp))
                }
            }
            // The Box holds the bubble and its DropdownMenu together, so the menu opens anchored
            // to this bubble.
            Box {
                // Clipping comes before the background and the click handler, so both the fill and
                // the ripple follow the rounded shape, and the border reuses the same shape. A tap
                // still reveals the time on a withdrawn message; only the long press is ignored.
                Column(
                    modifier = Modifier
                        .widthIn(max = maxWidth)
                        .clip(shape)
                        .background(background)
                        .then(if (deleted) Modifier.border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape) else Modifier)
                        .combinedClickable(onClick = onReveal, onLongClick = { if (!deleted) reactionMenu = true }),
                ) {
                    if (deleted) {
                        Text(
                            "Sporočilo je umaknjeno",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            style = MaterialTheme.typography.bodyMedium,
                            fontStyle = FontStyle.Italic,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else {
                        // The quote is tinted with textColor at 12% alpha, so it stays readable on
                        // both blue and grey. A withdrawn original shows the withdrawn text
                        // instead of its body, cut to two lines.
                        message.replyTo?.let { reply ->
                            Column(
                                modifier = Modifier
                                    .padding(start = 8.dp, top = 8.dp, end = 8.dp)
                                    .background(textColor.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                            ) {
                                Text(reply.senderName, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, color = textColor)
                                Text(
                                    if (reply.deletedAt != null) "Sporočilo je umaknjeno" else reply.body.orEmpty(),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = textColor.copy(alpha = 0.8f),
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                        // Attachments are drawn in list order above the text. Only "image" and
                        // "audio" get their own views; any other kind, including video, goes to
                        // the file row.
                        for (attachment in message.attachments) {
                            when (attachment.kind) {
                                "image" -> ChatImageAttachment(attachment, onError)
                                "audio" -> Box(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                                    ChatAudioAttachmentView(attachment, onWhite = mine)
                                }
                                else -> ChatFileAttachment(attachment, textColor, onError)
                            }
                        }
                        if (body != null) {
                            Text(
                                body,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                                style = MaterialTheme.typography.bodyLarge,
                                color = textColor,
                            )
                        }
                    }
                }
                // Visible while reactionMenu is true; tapping outside it calls onDismissRequest
                // and closes it.
                DropdownMenu(expanded = reactionMenu, onDismissRequest = { reactionMenu = false }) {
                    Row(modifier = Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        for (emoji in reactionChoices) {
                            Text(
                                emoji,
                                fontSize = 26.sp,
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .clickable {
                                        // The menu closes before the request starts, so it
                                        // disappears at once. The launch runs in the composition's
                                        // scope and is cancelled if the bubble leaves the
                                        // composition.
                                        reactionMenu = false
                                        scope.launch { chat.react(message.id, emoji) }
                                    }
                                    .padding(6.dp),
                            )
                        }
                    }
                }
            }
        }
        // The reaction row is skipped when there are no reactions, so it adds no gap under the
        // bubble.
        if (message.reactions.isNotEmpty()) {
            // One chip per emoji with its count; tapping a chip sends that emoji again.
            Row(
                modifier = Modifier.padding(start = if (others) 36.dp else 0.dp, top = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // groupBy keeps emojis in order of first appearance, so the chips do not reorder
                // between recompositions. For example, three 👍 entries show "👍 3" and a single ❤️
                // shows only the emoji.
                message.reactions.groupBy { it.emoji }.forEach { (emoji, list) ->
                    val byMe = list.any { it.userId == chat.meUserId }
                    Text(
                        if (list.size > 1) "$emoji ${list.size}" else emoji,
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(
                                if (byMe) MessengerStyle.blue.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceContainerHighest,
                            )
                            .clickable { scope.launch { chat.react(message.id, emoji) } }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // The 36dp start indent is the 28dp avatar plus the 8dp row spacing, which lines the time
        // up with the bubble edge for other people's messages. Any non-null editedAt appends the
        // edited suffix.
        if (showTime) {
            Text(
                ChatTime.time(message.createdAt) + if (message.editedAt != null) " · urejeno" else "",
                modifier = Modifier.padding(start = if (others) 36.dp else 0.dp, top = 2.dp, end = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** An image downloaded once into ChatImageCache; a failed download is reported through onError. */
@Composable
private fun ChatImageAttachment(attachment: ChatAttachmentDTO, onError: (String) -> Unit) {
    // The api client is used for the download; the cache and the decode are handled inside the
    // producer below.
    val api = LocalAppContainer.current.api
    // Keyed on the url: the state starts from the cache, and the producer runs again only when the
    // url changes. A cache hit returns at once without downloading.
    val bitmap by produceState<Bitmap?>(initialValue = ChatImageCache.get(attachment.url), attachment.url) {
        if (value != null) return@produceState
        try {
            val bytes = api.bytes(chatApiPath(attachment.url))
            val decoded = withContext(Dispatchers.Default) { ChatAttachmentPrep.decodeScaled(bytes, 1280) }
            // A null decode is reported as a display error and the image is not cached. The value
            // stays null, so the spinner placeholder remains.
            if (decoded != null) {
                ChatImageCache.put(attachment.url, decoded)
                value = decoded
            } else {
                onError("Slike ni bilo mogoče prikazati.")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError("Slike ni bilo mogoče naložiti.")
        }
    }
    // A local copy of the delegated state, so the null check can smart-cast it.
    val image = bitmap
    if (image != null) {
        Image(
            bitmap = image.asImageBitmap(),
            contentDescription = attachment.fileName,
            modifier = Modifier
                .widthIn(max = 240.dp)
                .aspectRatio(image.width.toFloat() / image.height.coerceAtLeast(1)),
            contentScale = ContentScale.Crop,
        )
    } else {
        // A fixed 200×150dp placeholder is shown while loading, and also after a failure, because
        // bitmap stays null.
        Box(
            modifier = Modifier.size(width = 200.dp, height = 150.dp).background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
        }
    }
}

/** A video or any other file: its name and size; a tap downloads it and opens it in another app. */
@Composable
private fun ChatFileAttachment(attachment: ChatAttachmentDTO, color: Color, onError: (String) -> Unit) {
    val context = LocalContext.current
    val api = LocalAppContainer.current.api
    val scope = rememberCoroutineScope()
    // While true, clicks are disabled, so only one download runs at a time, and the icon is
    // swapped for a spinner.
    var opening by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .clickable(enabled = !opening) {
                opening = true
                scope.launch {
                    // A null result means the viewer was started; any text goes to onError. The
                    // opening flag is reset in both cases.
                    openAttachment(context, api, attachment)?.let(onError)
                    opening = false
                }
            }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (opening) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = color)
        } else {
            Icon(
                if (attachment.kind == "video") Icons.Default.PlayCircle else Icons.Default.InsertDriveFile,
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(26.dp),
            )
        }
        Column {
            Text(
                attachment.fileName,
                style = MaterialTheme.typography.bodyMedium,
                color = color,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A zero or negative size hides the size line.
            if (attachment.size > 0) {
                Text(sizeText(attachment.size), style = MaterialTheme.typography.labelSmall, color = color.copy(alpha = 0.8f))
            }
        }
    }
}

/** Downloads the file into the temp directory and hands it to a viewer; returns an error text or null. */
private suspend fun openAttachment(context: Context, api: ApiClient, attachment: ChatAttachmentDTO): String? {
    return try {
        // The whole file is held in memory, then written on the IO dispatcher, off the main
        // thread.
        val bytes = api.bytes(chatApiPath(attachment.url))
        val file = withContext(Dispatchers.IO) {
            // Prefixing the attachment id keeps equal file names from different attachments apart.
            // Replacing '/' stops the name from pointing into a subdirectory, e.g. id 42 with
            // "a/b.pdf" becomes "42-a_b.pdf". A second open of the same attachment overwrites the
            // file.
            File(ChatAttachmentPrep.tempDir(context), "${attachment.id}-${attachment.fileName.replace('/', '_')}")
                .also { it.writeBytes(bytes) }
        }
        // The read-permission flag lets the receiving app read the content Uri, which it could not
        // open otherwise.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(ChatAttachmentPrep.fileUri(context, file), attachment.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Throws ActivityNotFoundException when no app takes this type. That catch sits before the
        // general one, so the user gets the no-app message rather than the download-failed one.
        context.startActivity(intent)
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: ActivityNotFoundException) {
        "Ni aplikacije, ki bi odprla to datoteko."
    } catch (e: Exception) {
        "Datoteke ni bilo mogoče prenesti."
    }
}

/** 512 gives "512 B", 2048 gives "2 KB", 3_500_000 gives "3,3 MB". */
private fun sizeText(bytes: Int): String = when {
    // Both lower branches use integer division and truncate, e.g. 2047 gives "1 KB" and 1_048_575
    // gives "1023 KB". The MB branch formats with ChatTime.locale, which sets the decimal
    // separator.
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "${bytes / 1024} KB"
    else -> String.format(ChatTime.locale, "%.1f MB", bytes / (1024.0 * 1024.0))
}

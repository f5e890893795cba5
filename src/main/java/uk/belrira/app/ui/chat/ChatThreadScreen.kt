/*
 * One conversation: a reversed list of message rows (newest at the bottom) built by ThreadRow, with
 * a "load older" button at the top, and a composer at the bottom. The composer sends text with
 * pending attachments from the camera, gallery or files, records voice notes, adds emojis and,
 * with nothing typed, sends a thumbs up. While the screen is shown the store treats this
 * conversation as open, so arriving messages are marked read.
 */
package uk.belrira.app.ui.chat

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.chat.ChatPendingAttachment
import uk.belrira.app.core.chat.ChatStore

/** Emojis the composer's emoji button adds to the draft. */
private val composerEmojis = listOf("😀", "😂", "😍", "😉", "👍", "🙏", "🎉", "❤️", "😮", "😢")

/**
 * Keeps the composer state here: the draft survives recreation, but the pending attachments, the
 * sending flag, menus and errors use plain remember and start empty again. Every send path checks
 * the shared sending flag. The bottom bar switches between the recording controls and the normal
 * composer, depending on recorder.isRecording.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatThreadScreen(
    conversationId: String,
    nav: NavHostController,
    onBack: () -> Unit,
) {
    val container = LocalAppContainer.current
    val chat = container.chat
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val listState = rememberLazyListState()

    // Only the draft text is saveable. Pending attachments hold their bytes in memory and are not
    // saved.
    val draft = rememberSaveable { mutableStateOf("") }
    // A snapshot list, so adding or removing an attachment recomposes the strip and canSend.
    val pending = remember { mutableStateListOf<ChatPendingAttachment>() }
    // One flag for all send paths: text, thumbs up and voice. Each send button is disabled while
    // it is true.
    val sending = remember { mutableStateOf(false) }
    // Passed to every ThreadItemContent call; all message rows share this one value.
    val revealedMessageId = remember { mutableStateOf<String?>(null) }
    val attachError = remember { mutableStateOf<String?>(null) }
    var attachMenu by remember { mutableStateOf(false) }
    var emojiMenu by remember { mutableStateOf(false) }
    // Created once per composition of this screen and bound to its context.
    val recorder = remember { VoiceRecorder(context) }

    // The conversation can be null, for example before the conversations are loaded. The title
    // then falls back to "Pogovor" and isGroup is false.
    val conversation = chat.conversation(conversationId)
    val isGroup = conversation?.kind == "group"
    val title = conversation?.displayTitle(chat.meUserId) ?: "Pogovor"
    // True when any other participant who has not left appears in onlineUserIds. Your own id is
    // skipped.
    val online = conversation?.participants.orEmpty().any {
        it.userId != chat.meUserId && it.leftAt == null && it.userId in chat.onlineUserIds
    }
    // rows below is rebuilt when the store hands back a different messages list or meUserId
    // changes. asReversed gives a reversed view without copying the list.
    val messages = chat.messages(conversationId)
    // ThreadRow wants the oldest message first; the reversed list puts the newest at index 0,
    // which reverseLayout draws at the bottom.
    val rows = remember(messages, chat.meUserId) { ThreadRow.build(messages, chat.meUserId).asReversed() }

    // The store counts messages arriving here as read while this screen is shown.
    DisposableEffect(chat, conversationId) {
        // Set when the screen enters composition, or when conversationId changes.
        // ConversationDisposer supplies the dispose step of this effect.
        chat.openConversationId = conversationId
        ConversationDisposer(chat, conversationId)
    }
    // Loads the messages, then marks the conversation read, then refreshes online users, one after
    // the other.
    LaunchedEffect(conversationId) {
        chat.loadMessages(conversationId)
        chat.markRead(conversationId)
        chat.loadOnlineUsers()
    }
    // A new newest message (sent or received) scrolls to the bottom; loading older ones does not.
    LaunchedEffect(messages.lastOrNull()?.id) {
        // Keyed on the id of the newest message. Loading older messages leaves that id unchanged,
        // so it does not scroll.
        if (rows.isNotEmpty()) scrollToLatest(listState)
    }
    // Drives the recording timer, and drops an unfinished recording when the screen goes away.
    LaunchedEffect(recorder.isRecording) {
        // The effect restarts whenever isRecording flips. While recording, it calls tick every 200
        // ms. The loop ends once recording stops.
        while (recorder.isRecording) {
            recorder.tick()
            delay(200)
        }
    }
    // Leaving the screen cancels any recording still running, so no half-finished voice note is
    // kept.
    DisposableEffect(recorder) { onDispose { recorder.stop(cancel = true) } }

    // When permission is granted, recording starts straight away, so one tap on the mic is enough.
    // A refusal shows the message in the error line.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) recorder.start()
        else recorder.errorMessage = "Dovoljenje za mikrofon je zavrnjeno; vklopi ga v Nastavitvah."
    }
    // Each attachment the picker prepares is added to the end of pending. Picker errors go to
    // attachError.
    val picker = rememberChatAttachmentPicker(
        onAttachment = { attachment -> pending.add(attachment) },
        onError = attachErrorSetter(attachError),
    )

    // A draft of spaces with nothing pending counts as empty. The composer then shows the
    // thumbs-up button instead of Send.
    val canSend = draft.value.isNotBlank() || pending.isNotEmpty()
    // Only one error is shown, picked in this order: attach error, then recorder error, then store
    // error. Tapping the line clears all three at once.
    val error = attachError.value ?: recorder.errorMessage ?: chat.errorMessage

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Box {
                            ChatAvatar(title, showIcon = isGroup, size = 36.dp)
                            // The dot shows for groups too, whenever any other member is online.
                            // The "Na spletu" text shows only in one-to-one conversations.
                            if (online) OnlineDot(size = 12.dp, borderWidth = 2.dp, modifier = Modifier.align(Alignment.BottomEnd))
                        }
                        Column {
                            Text(
                                title,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            if (online && !isGroup) {
                                Text(
                                    "Na spletu",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazaj")
                    }
                },
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .consumeWindowInsets(inner)
                .imePadding(),
        ) {
            // With reverseLayout, index 0, the newest row, sits at the bottom. The "older" item
            // comes after all rows, so it appears at the top.
            LazyColumn(
                state = listState,
                reverseLayout = true,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .pointerInput(Unit) { clearFocusOnTap(focusManager) },
            ) {
                // Rows are keyed by their own id, and separators and messages get different
                // content types, so Compose only reuses a row for one of the same type.
                items(
                    count = rows.size,
                    key = { index -> rows[index].id },
                    contentType = { index -> if (rows[index] is ThreadRow.Separator) "separator" else "message" },
                ) { index ->
                    ThreadItemContent(rows, isGroup, revealedMessageId, attachError)(this, index)
                }
                // Shown only when some messages are loaded and the store reports older ones to
                // fetch.
                if (messages.isNotEmpty() && chat.hasOlder(conversationId)) {
                    item(key = "older") { LoadOlderItem(scope, chat, conversationId) }
                }
            }
            error?.let { message ->
                Text(
                    message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            attachError.value = null
                            recorder.errorMessage = null
                            chat.errorMessage = null
                        }
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
            if (pending.isNotEmpty()) {
                // Removal is by position in pending, as reported by the strip.
                PendingAttachmentsStrip(pending, onRemove = { index -> pending.removeAt(index) })
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(start = 4.dp, top = 6.dp, end = 4.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (recorder.isRecording) {
                    // Cancels the recording without sending anything.
                    IconButton(onClick = { recorder.stop(cancel = true) }) { CancelRecordingIcon() }
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Box(Modifier.size(10.dp).background(MaterialTheme.colorScheme.error, CircleShape))
                        Text(
                            "Snemanje ${VoiceRecorder.timeText(recorder.elapsedMs / 1000)}",
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    // stop returns the finished note, or null when there is nothing to send. The
                    // send runs in the screen's scope, so it is cancelled if the screen leaves
                    // composition.
                    IconButton(
                        onClick = {
                            val voice = recorder.stop()
                            if (voice != null) {
                                scope.launch { sendVoiceAttachment(chat, conversationId, pending, sending, voice) }
                            }
                        },
                        enabled = !sending.value,
                    ) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Pošlji glasovno sporočilo", tint = MessengerStyle.blue)
                    }
                } else {
                    Box {
                        IconButton(onClick = { attachMenu = true }) {
                            Icon(Icons.Default.AddCircle, contentDescription = "Priloži", tint = MessengerStyle.blue)
                        }
                        DropdownMenu(expanded = attachMenu, onDismissRequest = { attachMenu = false }) {
                            // The photo and video items appear only when the picker reports a
                            // usable camera.
                            if (picker.isCameraAvailable) {
                                DropdownMenuItem(text = { Text("Fotografiraj") }, onClick = { attachMenu = false; picker.takePhoto() })
                                DropdownMenuItem(text = { Text("Posnemi video") }, onClick = { attachMenu = false; picker.recordVideo() })
                            }
                            DropdownMenuItem(text = { Text("Galerija") }, onClick = { attachMenu = false; picker.pickFromGallery() })
                            DropdownMenuItem(text = { Text("Datoteka") }, onClick = { attachMenu = false; picker.pickFiles() })
                        }
                    }
                    // Clears the previous recorder error first. If permission is missing, it asks
                    // instead, and recording starts in the permission callback.
                    IconButton(
                        onClick = {
                            recorder.errorMessage = null
                            if (recorder.hasPermission()) recorder.start()
                            else micPermission.launch(Manifest.permission.RECORD_AUDIO)
                        },
                    ) {
                        Icon(Icons.Default.Mic, contentDescription = "Posnemi glasovno sporočilo", tint = MessengerStyle.blue)
                    }
                    ComposerField(
                        draft = draft,
                        modifier = Modifier.weight(1f),
                        trailing = {
                            Box {
                                IconButton(onClick = { emojiMenu = true }, modifier = Modifier.size(32.dp)) { ThreadEmojiIcon() }
                                DropdownMenu(expanded = emojiMenu, onDismissRequest = { emojiMenu = false }) {
                                    Row(modifier = Modifier.padding(horizontal = 8.dp)) {
                                        // The first five emojis fill one row and the rest fill a
                                        // second one. Each choice is appended to the end of the
                                        // draft, not at the cursor.
                                        for (emoji in composerEmojis.take(5)) EmojiChoice(emoji) { draft.value += emoji }
                                    }
                                    Row(modifier = Modifier.padding(horizontal = 8.dp)) {
                                        for (emoji in composerEmojis.drop(5)) EmojiChoice(emoji) { draft.value += emoji }
                                    }
                                }
                            }
                        },
                    )
                    // Send appears whenever there is text or a pending attachment. Otherwise the
                    // same slot sends a thumbs up.
                    if (canSend) {
                        IconButton(
                            onClick = { scope.launch { sendPendingMessage(pending, chat, conversationId, sending, draft) } },
                            enabled = !sending.value,
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Pošlji", tint = MessengerStyle.blue)
                        }
                    } else {
                        IconButton(
                            onClick = { scope.launch { sendThumbsUp(chat, conversationId, sending) } },
                            enabled = !sending.value,
                        ) { ThumbUpIcon() }
                    }
                }
            }
        }
    }
}

/** The rounded message field with its placeholder and a trailing slot for the emoji button. */
@Composable
private fun ComposerField(
    draft: MutableState<String>,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit,
) {
    // Grows up to five lines and then scrolls inside itself. Sentence capitalization is asked of
    // the keyboard.
    BasicTextField(
        value = draft.value,
        onValueChange = { draft.value = it },
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainerHigh, RoundedCornerShape(22.dp))
            .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(22.dp))
            .padding(start = 14.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
        cursorBrush = SolidColor(MessengerStyle.blue),
        maxLines = 5,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        decorationBox = { inner ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.weight(1f)) {
                    // The placeholder sits in the same Box as the text, drawn beneath it, and
                    // shows only while the draft is empty.
                    if (draft.value.isEmpty()) {
                        Text("Sporočilo", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
                    }
                    inner()
                }
                trailing()
            }
        },
    )
}

@Composable
private fun EmojiChoice(emoji: String, onPick: () -> Unit) {
    // A plain Text made clickable with 6 dp of padding, so each emoji gets a larger touch area.
    Text(
        emoji,
        fontSize = 24.sp,
        modifier = Modifier
            .clickable(onClick = onPick)
            .padding(6.dp),
    )
}

/**
 * Emoji icon at 24 dp, tinted with MessengerStyle.blue, the same size and tint as the thumbs-up
 * icon.
 */
@Composable
private fun ThreadEmojiIcon() {
    Icon(
        imageVector = Icons.Default.EmojiEmotions,
        contentDescription = "Emoji",
        modifier = Modifier.size(24.dp),
        tint = MessengerStyle.blue,
    )
}

@Composable
private fun ThumbUpIcon() {
    // Tapping the surrounding button sends a thumbs up; it never changes the draft.
    Icon(
        imageVector = Icons.Default.ThumbUp,
        contentDescription = "Pošlji palec gor",
        modifier = Modifier.size(24.dp),
        tint = MessengerStyle.blue,
    )
}

/**
 * Unlike the other two, this sets no size, so Icon falls back to its default size. Its tint is the
 * error colour of the current MaterialTheme, so it follows theme changes.
 */
@Composable
private fun CancelRecordingIcon() {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Prekliči snemanje",
        tint = MaterialTheme.colorScheme.error,
    )
}

/** Label of the button above the oldest loaded message. */
@Composable
internal fun RowScope.LoadOlderLabel() {
    // A RowScope extension, so it must be used inside a Row.
    Text("Naloži starejša sporočila")
}

/**
 * Sends the draft with the pending attachments. Both are cleared at once, so the composer is free
 * for the next message, and put back if the send fails.
 */
internal suspend fun send(
    pending: SnapshotStateList<ChatPendingAttachment>,
    chat: ChatStore,
    conversationId: String,
    sending: MutableState<Boolean>,
    draft: MutableState<String>,
) {
    // The text is trimmed before sending. For example, "  živjo " is sent as "živjo", and a draft
    // of only spaces counts as empty.
    val text = draft.value.trim()
    val attachments = pending.toList()
    if (sending.value || (text.isEmpty() && attachments.isEmpty())) return
    sending.value = true
    // Both are cleared before the await, so the user can start the next message while this one is
    // being sent.
    draft.value = ""
    pending.clear()
    try {
        if (!chat.sendMessage(conversationId, text, attachments)) {
            // The text is restored only if nothing new was typed meanwhile, so a new draft is
            // never overwritten.
            if (draft.value.isEmpty()) draft.value = text
            // Failed attachments go back in front, in their original order, ahead of any added
            // during the send.
            pending.addAll(0, attachments)
        }
    } finally {
        sending.value = false
    }
}

/** Sends a fixed text, such as the thumbs up, without touching the draft. */
internal suspend fun sendQuick(
    chat: ChatStore,
    conversationId: String,
    sending: MutableState<Boolean>,
    text: String,
) {
    // Does nothing while another send is running. The result of sendMessage is not checked, so a
    // failed quick text is not retried.
    if (sending.value) return
    sending.value = true
    try {
        chat.sendMessage(conversationId, text)
    } finally {
        sending.value = false
    }
}

/**
 * Sends a finished voice note on its own. If it can't go now (another send is running, or the
 * send fails) it joins the pending attachments, so it goes with the next send.
 */
internal suspend fun sendVoice(
    chat: ChatStore,
    conversationId: String,
    pendingState: SnapshotStateList<ChatPendingAttachment>,
    sending: MutableState<Boolean>,
    attachment: ChatPendingAttachment,
) {
    // While another send runs, the note is not dropped: it waits in pending for the next send.
    if (sending.value) {
        pendingState.add(attachment)
        return
    }
    sending.value = true
    try {
        // Sent with null text and this single attachment. On failure it is appended to the end of
        // pending.
        if (!chat.sendMessage(conversationId, null, listOf(attachment))) pendingState.add(attachment)
    } finally {
        sending.value = false
    }
}

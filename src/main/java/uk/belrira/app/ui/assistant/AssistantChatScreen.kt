/*
 * Renders a chat with an assistant: the screen owns one AssistantService, starts it, and forwards
 * the realtime delta and message-update streams into it. From the service's messages it derives a
 * filtered, newest-first list, which a reversed LazyColumn shows with the newest message at the
 * bottom. Sending clears the draft and launches service.send on the screen's coroutine scope.
 * While the service reports isAnswering, the composer swaps its send button for a stop button.
 * Each message row lays out tool receipts, text bubbles parsed by a small inline markdown parser,
 * typing dots and status labels. A menu starts a new conversation, and a bottom sheet loads past
 * conversations and hands the picked one back to the service.
 */
package uk.belrira.app.ui.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowCircleUp
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.AssistantService
import uk.belrira.app.core.contract.AssistantBlockDTO
import uk.belrira.app.core.contract.AssistantConversationDTO
import uk.belrira.app.core.contract.AssistantMessageDTO
import uk.belrira.app.core.ui.EmptyState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantChatScreen(
    onBack: () -> Unit,
) {
    val container = LocalAppContainer.current
    val realtime = container.realtime
    // The service is created once each time this screen enters composition. It holds the messages,
    // conversation id, error and answering flag that the rest of the screen reads. Leaving and
    // returning builds a new instance, on which the effect below calls start() again.
    val service = remember { AssistantService(container.api) }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // draft and conversationsOpen survive configuration changes through rememberSaveable, while
    // the overflow menu's open flag uses plain remember and comes back closed.
    var draft by rememberSaveable { mutableStateOf("") }
    var conversationsOpen by rememberSaveable { mutableStateOf(false) }
    var overflow by remember { mutableStateOf(false) }
    val composerFocus = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Skrije sistemska sporočila, uporabniška brez blokov ter sporočila brez besedila in brez
    // orodij; najnovejše je prvo.
    val visible = remember(service.messages) {
        // Recomputed only when the messages key changes. Example: [system, user with one block,
        // finished assistant with blank text and one tool_use block, streaming assistant with
        // empty text] keeps the last three and returns them as [streaming, tool, user], so index 0
        // is the newest.
        service.messages.filter { message ->
            if (message.role == "system") return@filter false
            if (message.role == "user" && message.blocks.isEmpty()) return@filter false
            if (message.status == "streaming" || message.text.trim().isNotEmpty()) return@filter true
            message.blocks.any { it.type == "tool_use" }
        }.asReversed()
    }

    // Runs once per entry into composition. The two collectors below also live only while the
    // screen is composed and are cancelled when it leaves, so this service stops receiving
    // payloads once the screen is gone.
    LaunchedEffect(Unit) { service.start() }
    LaunchedEffect(Unit) {
        // Streamed pieces of an answer are passed to applyDelta as they arrive.
        realtime.assistantDelta.collect { payload ->
            service.applyDelta(payload)
        }
    }
    LaunchedEffect(Unit) {
        // Complete message updates go to applyUpdated. Both streams feed the same service state
        // that visible is derived from.
        realtime.assistantMessageUpdated.collect { payload ->
            service.applyUpdated(payload)
        }
    }
    // Ob vstopu po kratkem zamiku fokusira polje za vnos.
    LaunchedEffect(Unit) {
        // The delay gives the composer time to attach its focus requester. requestFocus throws if
        // the requester is not yet attached to a node, and runCatching discards that failure so
        // entering the screen does not crash over focus.
        delay(350)
        runCatching { composerFocus.requestFocus() }
    }
    // Keyed on the count and the conversation id, so it scrolls to index 0 (the bottom, given
    // reverseLayout) when a message is added or removed or another conversation opens. Text
    // growing inside a streaming message changes neither key and does not scroll.
    LaunchedEffect(visible.size, service.conversationId) {
        if (visible.isNotEmpty()) listState.animateScrollToItem(0)
    }

    // The draft is read and cleared before the coroutine starts, so the field empties at once and
    // service.send receives the captured text. The trailing Unit makes the lambda return Unit
    // instead of the launched Job, matching onSend's type. Blank input is kept out by the composer
    // disabling its button, not here.
    val send = {
        val text = draft
        draft = ""
        scope.launch { service.send(text) }
        Unit
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Pomočnik Claude",
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazaj")
                    }
                },
                actions = {
                    // Meni z ukazom za nov pogovor.
                    Box {
                        // Opens the dropdown below; its flag is reset both on dismissal and when
                        // its item is chosen.
                        IconButton(onClick = { overflow = true }) {
                            Icon(Icons.Default.AutoAwesome, "Več", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        DropdownMenu(
                            expanded = overflow,
                            onDismissRequest = { overflow = false },
                        ) {
                            // Closes the menu before launching newConversation, so the menu
                            // does not stay open while the call runs.
                            DropdownMenuItem(
                                text = { Text("Nov pogovor") },
                                onClick = {
                                    overflow = false
                                    scope.launch { service.newConversation() }
                                },
                            )
                        }
                    }
                    // Odpre seznam pogovorov.
                    IconButton(onClick = { conversationsOpen = true }) {
                        Icon(Icons.Outlined.ChatBubbleOutline, "Pogovori",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant)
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
            // reverseLayout: element 0 (najnovejše sporočilo) je na dnu.
            LazyColumn(
                state = listState,
                reverseLayout = true,
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    // Dotik v seznamu odstrani fokus s polja za vnos.
                    .pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } },
            ) {
                // Keys are message ids, so each row keeps its state with its message as items
                // shift. LazyColumn requires these keys to be unique within the list.
                items(visible, key = { it.id }) { message ->
                    AssistantMessageRow(dto = message)
                }
                // With reverseLayout the empty state is anchored at the bottom of the list area,
                // just above the composer.
                if (visible.isEmpty()) {
                    item(key = "empty") {
                        // Tapping a starter only fills the draft and focuses the field; the user
                        // still has to send it.
                        AssistantEmptyState(
                            onSuggestion = { text -> draft = text; composerFocus.requestFocus() },
                        )
                    }
                }
            }
            // A service-level error sits between the list and the composer and disappears when
            // errorMessage becomes null.
            service.errorMessage?.let { message ->
                Text(
                    message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 6.dp),
                )
            }
            // isAnswering decides whether the composer shows send or stop; cancelling launches
            // cancelAnswer on the screen scope.
            AssistantComposer(
                draft = draft,
                onDraftChange = { draft = it },
                isAnswering = service.isAnswering,
                onSend = send,
                onCancel = { scope.launch { service.cancelAnswer() } },
                focusRequester = composerFocus,
            )
        }
    }

    // The sheet is composed only while open, so each opening runs its loadConversations effect
    // again. Picking a conversation closes the sheet before the chosen one is opened.
    if (conversationsOpen) {
        AssistantConversationsSheet(
            service = service,
            onDismiss = { conversationsOpen = false },
            onPick = { dto ->
                conversationsOpen = false
                scope.launch { service.openConversation(dto) }
            },
        )
    }
}

// Predlogi vprašanj v praznem pogovoru.
private val starters = listOf(
    "Kako nam gre ta teden v primerjavi z lanskim?",
    "Katere lokacije danes zaostajajo?",
    "Napiši osnutek pisma za novo lokacijo.",
)

/**
 * Shown as the single list item when no message is visible; each starter calls onSuggestion with
 * its own text.
 */
@Composable
internal fun AssistantEmptyState(
    onSuggestion: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(Icons.Default.AutoAwesome, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(34.dp))
        Text(
            "Pomočnik Claude",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            "Vprašaj ga o prodaji, lokacijah ali pripravi besedila. Pozna iste podatke kot plošča.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        Column(
            modifier = Modifier.padding(top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Starters appear in list order. clickable is applied before padding, so the whole
            // padded card is the touch target.
            for (starter in starters) {
                Text(
                    starter,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                        .clickable { onSuggestion(starter) }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                )
            }
        }
    }
}

/**
 * Stateless: the caller owns the draft and the focus requester, and this only reports edits, sends
 * and cancels.
 */
@Composable
private fun AssistantComposer(
    draft: String,
    onDraftChange: (String) -> Unit,
    isAnswering: Boolean,
    onSend: () -> Unit,
    onCancel: () -> Unit,
    focusRequester: FocusRequester,
) {
    // Trimmed, so a draft of only spaces or newlines keeps the send button disabled and grey.
    val canSend = draft.trim().isNotEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Polje za vnos z zaobljenim ozadjem in tankim robom.
        BasicTextField(
            value = draft,
            onValueChange = onDraftChange,
            modifier = Modifier
                .weight(1f)
                .background(
                    MaterialTheme.colorScheme.surfaceContainerHigh,
                    RoundedCornerShape(22.dp),
                )
                .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(22.dp))
                .padding(horizontal = 14.dp, vertical = 9.dp)
                .focusRequester(focusRequester),
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            maxLines = 5,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            decorationBox = { inner ->
                Box {
                    // The placeholder checks the untrimmed draft, so a single typed space already
                    // hides it while send stays disabled.
                    if (draft.isEmpty()) {
                        Text("Vprašaj pomočnika", color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge)
                    }
                    // The field is drawn after the placeholder in the same Box, so typed text and
                    // the cursor sit on top of it.
                    inner()
                }
            },
        )

        // Med odgovarjanjem gumb prekine odgovor, sicer pošlje vnos.
        if (isAnswering) {
            // While answering, the stop button replaces send and is always enabled, whatever the
            // draft holds.
            IconButton(onClick = onCancel, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Default.Stop, contentDescription = "Prekini")
            }
        } else {
            // Disabled and tinted grey when canSend is false, so this button only calls onSend for
            // non-blank text.
            IconButton(onClick = onSend, enabled = canSend, modifier = Modifier.size(36.dp)) {
                Icon(
                    Icons.Default.ArrowCircleUp, "Pošlji",
                    tint = if (canSend) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(30.dp),
                )
            }
        }
    }
}

// Ena vrstica pogovora: receipti orodij, oblački besedila in statusne vrstice.
@Composable
internal fun AssistantMessageRow(dto: AssistantMessageDTO) {
    // Only the role "user" is right-aligned; every other role that reaches this row is laid out as
    // the assistant.
    val isUser = dto.role == "user"
    // hasText controls only the avatar icon. A message whose body is just tool receipts gets an
    // empty avatar box, which keeps its receipts aligned with text rows.
    val hasText = dto.text.isNotEmpty()
        || dto.status == "streaming"
        || dto.blocks.any { it.type == "text" }

    // Največja širina oblačka: širina zaslona brez robov in, pri asistentu, brez mesta za avatar.
    val maxBubbleWidth = LocalConfiguration.current.screenWidthDp.dp - 32.dp - 40.dp -
        (if (isUser) 0.dp else 28.dp)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (!isUser) {
            Box(modifier = Modifier.padding(top = 6.dp).size(20.dp),
                contentAlignment = Alignment.Center) {
                if (hasText) Icon(Icons.Default.AutoAwesome, null,
                    tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(14.dp))
            }
        }

        Column(
            modifier = Modifier.widthIn(max = maxBubbleWidth),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Blocks are drawn in their listed order, so tool receipts and text interleave as the
            // service orders them. Text blocks of user messages, and blocks of any other type,
            // draw nothing.
            for (block in dto.blocks) {
                when (block.type) {
                    "tool_use" -> AssistantToolRow(block)
                    "text" -> if (!block.text.isNullOrBlank() && !isUser) {
                        AssistantBubble(block.text, isUser = false)
                    }
                }
            }
            // A user message's text comes from dto.text, not from its blocks, and appears as one
            // bubble after any receipts.
            if (isUser && dto.text.isNotEmpty()) {
                AssistantBubble(dto.text, isUser = true)
            }

            // Brez besedilnih blokov: besedilo sporočila ali, med pretakanjem, pike.
            val hasOwnBody = !isUser && dto.blocks.any { it.type == "text" }
            // hasOwnBody keeps dto.text from being drawn a second time when text blocks exist.
            // Example: an assistant message with text "Hi" and no blocks shows one bubble from
            // dto.text. With a text block "Hi", only the block's bubble is shown.
            if (!isUser && !hasOwnBody) {
                when {
                    dto.text.isNotEmpty() -> AssistantBubble(dto.text, isUser = false)
                    dto.status == "streaming" -> TypingDots(
                        modifier = Modifier
                            .background(
                                MaterialTheme.colorScheme.surface,
                                RoundedCornerShape(16.dp),
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }

            // The active tool label appears only while streaming, so it vanishes once the status
            // changes even if activeTool is still set.
            dto.activeTool?.let { active ->
                if (dto.status == "streaming") {
                    Text("pripravlja: $active", color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
            // A cancelled message keeps whatever was drawn above it and adds a plain "Prekinjeno"
            // label.
            if (dto.status == "cancelled") {
                Text("Prekinjeno", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            }
            // An empty error string is treated like null and shows nothing.
            dto.error?.takeIf { it.isNotEmpty() }?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

// Poudarjeno, koda, povezava [besedilo](url), ležeče z * in ležeče z _.
private val markdownPattern = Regex(
    "\\*\\*(.+?)\\*\\*" + "|" +
        "`([^`\\n]+)`" + "|" +
        "\\[([^\\]\\n]+)\\]\\(([^)\\s]+)\\)" + "|" +
        "(?<![\\w*])\\*(?!\\s)([^*\\n]+?)(?<!\\s)\\*(?![\\w*])" + "|" +
        "(?<![\\w_])_(?!\\s)([^_\\n]+?)(?<!\\s)_(?![\\w_])",
)

/**
 * User bubbles use the primary colour with white text and links; assistant bubbles use the surface
 * colour with primary-coloured links.
 */
@Composable
private fun AssistantBubble(text: String, isUser: Boolean) {
    val linkColor = if (isUser) Color.White else MaterialTheme.colorScheme.primary
    // Parsing is cached per text and link colour, so recomposition reuses it, while each streamed
    // change to the text parses again.
    val annotated = remember(text, linkColor) { inlineMarkdown(text, linkColor) }
    val bubbleBg = if (isUser) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    // SelectionContainer lets the user select and copy the bubble's text.
    SelectionContainer {
        Text(
            annotated,
            color = if (isUser) Color.White else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.background(bubbleBg, RoundedCornerShape(18.dp))
                .padding(horizontal = 14.dp, vertical = 10.dp),
        )
    }
}

/**
 * Walks the matches left to right, copies the plain text between them and replaces each match with
 * its styled inner text, dropping the markers. Example: "a **b** c" matches at 2..6, giving "a ",
 * then bold "b", then the tail " c". Alternatives are tried in order, so "**x**" becomes bold
 * rather than italic, and the lookarounds keep "snake_case_name" and "2*3*4" as plain text.
 */
fun inlineMarkdown(text: String, linkColor: Color): AnnotatedString = buildAnnotatedString {
    var cursor = 0
    // findAll yields matches in order and without overlap, so cursor only moves forward.
    for (match in markdownPattern.findAll(text)) {
        append(text.substring(cursor, match.range.first))
        // Groups are numbered by their place in markdownPattern: 1 is bold, 2 is code, 3 and 4 are
        // the link label and URL, and 5 and 6 are the two italic forms. Groups of alternatives
        // that did not match are null.
        val bold = match.groups[1]?.value
        val code = match.groups[2]?.value
        val linkLabel = match.groups[3]?.value
        val linkUrl = match.groups[4]?.value
        val italicA = match.groups[5]?.value
        val italicB = match.groups[6]?.value
        when {
            bold != null ->
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold) }
            code != null ->
                withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { append(code) }
            // The label becomes a clickable URL annotation, underlined in linkColor, and the URL
            // text itself is not shown. Example: "[Poročilo](target)" displays only "Poročilo".
            linkLabel != null && linkUrl != null ->
                withLink(LinkAnnotation.Url(
                    linkUrl,
                    styles = TextLinkStyles(
                        style = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline),
                    ),
                )) {
                    append(linkLabel)
                }
            italicA != null ->
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(italicA) }
            italicB != null ->
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(italicB) }
            else -> append(match.value)
        }
        // range.last is inclusive, hence the + 1 to continue just after the closing marker.
        cursor = match.range.last + 1
    }
    // Appends the text after the last match, or the whole text when nothing matched, including
    // when the text is empty.
    append(text.substring(cursor))
}

// Receipt orodja: ikona stanja in opis.
@Composable
private fun AssistantToolRow(block: AssistantBlockDTO) {
    // block.ok has three states: null shows a gear, true a check mark and false a warning.
    val icon = when (block.ok) {
        null -> Icons.Default.Settings
        true -> Icons.Default.CheckCircle
        false -> Icons.Default.Warning
    }
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceContainerHighest, CircleShape)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(14.dp))
        // The label falls back from summary to name to the literal "orodje", and is cut off after
        // two lines.
        Text(
            block.summary ?: block.name ?: "orodje",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Tri pike, ki se izmenično osvetlijo na 350 ms.
@Composable
private fun TypingDots(modifier: Modifier = Modifier) {
    // phase is the index of the lit dot and cycles 0, 1, 2, 0.
    var phase by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        // The loop has no exit of its own. It stops when the dots leave composition and the
        // effect's coroutine is cancelled inside delay.
        while (true) { delay(350); phase = (phase + 1) % 3 }
    }
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        for (index in 0 until 3) {
            // Example: with phase 1 the middle dot is drawn at 0.9 alpha and the two outer dots at
            // 0.3.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(
                            alpha = if (phase == index) 0.9f else 0.3f,
                        ),
                        CircleShape,
                    ),
            )
        }
    }
}

// Seznam prejšnjih pogovorov v spodnjem listu.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AssistantConversationsSheet(
    service: AssistantService,
    onDismiss: () -> Unit,
    onPick: (AssistantConversationDTO) -> Unit,
) {
    // skipPartiallyExpanded opens the sheet straight to full height, and the content column fills
    // 85% of the height the sheet allows.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Runs every time the sheet is shown, because the sheet is composed only while open.
    LaunchedEffect(Unit) { service.loadConversations() }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.85f)) {
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                // The back button, a swipe down and a tap outside all call onDismiss, which closes
                // the sheet by clearing the caller's flag.
                TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazaj")
                }
                Text("Pogovori", style = MaterialTheme.typography.titleMedium, modifier = Modifier.align(Alignment.Center))
            }
            if (service.conversations.isEmpty()) {
                EmptyState(Icons.Outlined.ChatBubbleOutline, "Ni pogovorov")
            } else {
                LazyColumn(contentPadding = PaddingValues(bottom = 24.dp), modifier = Modifier.fillMaxWidth()) {
                    // Keys are conversation ids; tapping a row passes its DTO to onPick.
                    items(service.conversations, key = { it.id }) { dto ->
                        Column(modifier = Modifier.fillMaxWidth().clickable { onPick(dto) }.padding(horizontal = 16.dp, vertical = 10.dp)) {
                            // An untitled conversation is listed as "Nov pogovor".
                            Text(dto.title.ifBlank { "Nov pogovor" }, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                            val updated = dto.lastMessageAt
                            if (updated != null) {
                                // Keeps the first 16 characters and turns each "T" into a space: a
                                // value shaped like YYYY-MM-DDTHH:MM:SS becomes YYYY-MM-DD HH:MM.
                                // Shorter strings are shown whole.
                                Text(updated.take(16).replace("T", " "),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // The divider is indented by 16dp, the same as the row's text.
                        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
                    }
                }
            }
        }
    }
}

/*
 * The Klepet screen. Its first page lists the conversations with a filter (all, unread, groups)
 * and opens a conversation on tap. The pencil action opens the "new message" page: a searchable
 * list of people, where a tap opens the direct conversation, and a "Nova skupina" row leading to
 * the group page, where several people are picked and a group is created. A conversation requested
 * by a notification (DeepLinkRouter.pendingChatConversationId) is opened as soon as the list is
 * shown.
 */
package uk.belrira.app.ui.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.core.contract.ChatDirectoryEntryDTO

/**
 * Shows one of three pages, chosen by page. filter, page, search and groupTitle use
 * rememberSaveable and survive recreation. selected, groupError and creating use plain remember,
 * so they reset, and picks made on the group page are lost. With onBack null, the conversation
 * list shows no back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(
    nav: NavHostController,
    onBack: (() -> Unit)? = null,
) {
    // The chat store and router come from the container in composition. This screen reads their
    // state directly while composing, so it recomposes when that state changes.
    val container = LocalAppContainer.current
    val chat = container.chat
    val router = container.router
    val scope = rememberCoroutineScope()

    // This decides which of the store's conversations conversationItems shows. The default is ALL.
    var filter by rememberSaveable { mutableStateOf(ChatFilter.ALL) }
    // null is the conversation list; the other values are the pages of a new conversation.
    var page by rememberSaveable { mutableStateOf<NewMessagePage?>(null) }
    // This stays a MutableState rather than a delegate, because SearchRow and NoResultsText take
    // the state object itself. The same text is shared by the new-message page and the group page,
    // so a query typed on one carries over to the other.
    val search = rememberSaveable { mutableStateOf("") }
    // Holds the picks made on the group page as strings, which createGroup receives as its second
    // argument. It is a Set, so picking the same entry twice adds nothing.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    var groupTitle by rememberSaveable { mutableStateOf("") }
    // Failures of group creation only. The group page shows this instead of chat.errorMessage.
    var groupError by remember { mutableStateOf<String?>(null) }
    // True while createGroup runs. It disables the Ustvari button, so a second tap cannot start
    // another request.
    var creating by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time the screen enters composition. It loads the
    // conversations first and then the online users, one after the other.
    LaunchedEffect(Unit) {
        chat.loadConversations()
        chat.loadOnlineUsers()
    }
    // Keyed on page, so the directory reloads on every page change that lands on a non-null page,
    // including NEW_MESSAGE to NEW_GROUP and back. Returning to the list loads nothing.
    LaunchedEffect(page) {
        if (page != null) chat.loadDirectory()
    }
    // A conversation opened from a notification: the request is cleared before navigating, so it
    // is acted on once.
    LaunchedEffect(router.pendingChatConversationId) {
        // Setting the id to null restarts this effect with a null key, and the early return ends
        // it at once. Without the reset, every return to this screen would open the same
        // conversation again.
        val conversationId = router.pendingChatConversationId ?: return@LaunchedEffect
        router.pendingChatConversationId = null
        nav.navigate("chat/$conversationId")
    }
    // Enabled only while a new-conversation page is shown. It steps back one page at a time: the
    // group page goes to the new-message page, and the new-message page goes to the list. On the
    // list, the system back press is left to other handlers.
    BackHandler(enabled = page != null) {
        page = if (page == NewMessagePage.NEW_GROUP) NewMessagePage.NEW_MESSAGE else null
    }

    // Clears the previous error and sets creating before the call. On success it resets page, the
    // selection and the title before navigating, so coming back shows a clean list. On failure it
    // keeps the picks, so the user can retry.
    val createGroup: () -> Unit = {
        creating = true
        groupError = null
        scope.launch {
            // The title is passed exactly as typed, even when blank, since the field is marked
            // optional.
            val conversationId = chat.createGroup(groupTitle, selected.value)
            // Reset before the result is checked, so the Ustvari button comes back on after a
            // failure as well.
            creating = false
            if (conversationId != null) {
                page = null
                selected.value = emptySet()
                groupTitle = ""
                nav.navigate("chat/$conversationId")
            } else {
                // This fallback text is used when the store leaves no message of its own.
                groupError = chat.errorMessage ?: "Skupine ni bilo mogoče ustvariti."
            }
        }
    }

    // The title, back arrow and actions of the top bar all follow page.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when (page) {
                            null -> "Klepet"
                            NewMessagePage.NEW_MESSAGE -> "Novo sporočilo"
                            NewMessagePage.NEW_GROUP -> "Nova skupina"
                        },
                        fontWeight = FontWeight.SemiBold,
                    )
                },
                navigationIcon = {
                    if (page != null || onBack != null) {
                        // The arrow shows on both new-conversation pages, and on the list only
                        // when onBack is given. Its steps match the BackHandler above.
                        IconButton(
                            onClick = {
                                when (page) {
                                    null -> onBack?.invoke()
                                    NewMessagePage.NEW_MESSAGE -> page = null
                                    NewMessagePage.NEW_GROUP -> page = NewMessagePage.NEW_MESSAGE
                                }
                            },
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazaj")
                        }
                    }
                },
                actions = {
                    when (page) {
                        // The pencil empties the search before opening the new-message page, so a
                        // query saved from an earlier visit does not filter the directory.
                        null -> IconButton(
                            onClick = {
                                search.value = ""
                                page = NewMessagePage.NEW_MESSAGE
                            },
                        ) {
                            Icon(Icons.Default.Edit, contentDescription = "Novo sporočilo")
                        }
                        // Enabled once at least one entry is picked and no creation is running.
                        // The title is not required.
                        NewMessagePage.NEW_GROUP -> TextButton(
                            onClick = createGroup,
                            enabled = selected.value.isNotEmpty() && !creating,
                        ) {
                            Text("Ustvari")
                        }
                        // The new-message page has no action: tapping a person opens the
                        // conversation directly.
                        NewMessagePage.NEW_MESSAGE -> Unit
                    }
                },
            )
        },
    ) { padding ->
        val people = chat.directory.filter { entry ->
            entry.id != chat.meUserId && (
                search.value.isBlank() ||
                    entry.name.contains(search.value.trim(), ignoreCase = true) ||
                    entry.email.contains(search.value.trim(), ignoreCase = true)
                )
        }
        // people is computed just above from the store's directory. It leaves out the entry whose
        // id is meUserId and keeps entries whose name or email contains the trimmed search,
        // ignoring case. For example, " ana " matches the name "Ana Novak".
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(bottom = 16.dp),
        ) {
            when (page) {
                // The chip callback writes back into the saveable filter, which recomposes this
                // list.
                null -> conversationItems(chat, nav, filter) { filter = it }
                NewMessagePage.NEW_MESSAGE -> {
                    // Each page builds its own set of items, so reusing keys such as "search" and
                    // "error" on both pages never puts the same key twice into one list.
                    item(key = "search") { SearchRow(search) }
                    item(key = "new-group") {
                        NewGroupRow(
                            onNewGroup = {
                                selected.value = emptySet()
                                groupError = null
                                page = NewMessagePage.NEW_GROUP
                            },
                        )
                    }
                    item(key = "divider") { HorizontalDivider() }
                    // This page shows the store's error. The group page shows groupError instead.
                    chat.errorMessage?.let { message -> item(key = "error") { NewGroupErrorItem(message) } }
                    // Each row gets its index into people; ChatListItemContent receives scope,
                    // chat and nav along with it.
                    peopleItems(chat, people, search) { index -> ChatListItemContent(people, scope, chat, nav, index) }
                }
                NewMessagePage.NEW_GROUP -> {
                    item(key = "title") {
                        // groupTitle is saveable, so a typed title survives recreation. It is
                        // cleared only after a successful creation.
                        OutlinedTextField(
                            value = groupTitle,
                            onValueChange = { groupTitle = it },
                            label = { Text("Ime skupine (neobvezno)") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                    item(key = "search") { SearchRow(search) }
                    groupError?.let { message -> item(key = "error") { NewGroupErrorItem(message) } }
                    // NewGroupItemContent returns a composable lambda, which is called here with
                    // this item scope and the index.
                    peopleItems(chat, people, search) { index -> NewGroupItemContent(people, selected)(this, index) }
                }
            }
        }
    }
}

/** The filter chips and the filtered conversations, or a spinner, error or empty line. */
@OptIn(ExperimentalMaterial3Api::class)
private fun LazyListScope.conversationItems(
    chat: ChatStore,
    nav: NavHostController,
    filter: ChatFilter,
    onFilter: (ChatFilter) -> Unit,
) {
    // The chip row scrolls sideways, so every chip stays reachable on a narrow screen.
    item(key = "filters") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // There is one chip per ChatFilter entry, in declaration order. Tapping a chip only
            // reports the choice through onFilter.
            for (option in ChatFilter.entries) {
                FilterChip(
                    selected = filter == option,
                    onClick = { onFilter(option) },
                    label = { Text(option.title) },
                )
            }
        }
    }
    val all = chat.conversations
    // Filtering happens here over the store's list. For example, UNREAD keeps conversations with
    // unreadCount above 0, and GROUPS keeps those whose kind is "group".
    val visible = when (filter) {
        ChatFilter.ALL -> all
        ChatFilter.UNREAD -> all.filter { it.unreadCount > 0 }
        ChatFilter.GROUPS -> all.filter { it.kind == "group" }
    }
    val errorMessage = chat.errorMessage
    // The order of these cases matters. The spinner and the error line replace the list only while
    // no conversation is loaded at all. Once some are loaded, they stay visible during a reload or
    // after an error. For example, with conversations loaded but none unread, the UNREAD filter
    // shows "Ni neprebranih pogovorov.". Rows are keyed by conversation id, so they keep their
    // state when the order changes.
    when {
        chat.isLoading && all.isEmpty() -> item(key = "loading") { LoadingRow() }
        errorMessage != null && all.isEmpty() -> item(key = "error") { EmptyChatText(errorMessage) }
        visible.isEmpty() -> item(key = "empty") {
            EmptyChatText(
                when (filter) {
                    ChatFilter.ALL -> "Še ni pogovorov. Novega začneš z gumbom zgoraj."
                    ChatFilter.UNREAD -> "Ni neprebranih pogovorov."
                    ChatFilter.GROUPS -> "Ni skupinskih pogovorov."
                },
            )
        }
        else -> items(count = visible.size, key = { index -> visible[index].id }) { index ->
            ChatConversationItem(visible, chat, nav, index)
        }
    }
}

/** People of the directory page, or a spinner while the directory loads, or the no-results line. */
private fun LazyListScope.peopleItems(
    chat: ChatStore,
    people: List<ChatDirectoryEntryDTO>,
    search: MutableState<String>,
    row: @Composable androidx.compose.foundation.lazy.LazyItemScope.(Int) -> Unit,
) {
    // Same pattern as conversationItems. The spinner shows only while loading with an empty
    // directory. Otherwise an empty people list, because nothing matches or only one's own entry
    // exists, shows the no-results line.
    when {
        chat.isLoading && chat.directory.isEmpty() -> item(key = "loading") { LoadingRow() }
        people.isEmpty() -> item(key = "none") { NoResultsText(search) }
        else -> items(count = people.size, key = { index -> people[index].id }, itemContent = row)
    }
}

@Composable
private fun SearchRow(search: MutableState<String>) {
    // Writes straight into the shared state, so the people filter in ChatListScreen updates on
    // each keystroke.
    OutlinedTextField(
        value = search.value,
        onValueChange = { search.value = it },
        placeholder = { Text("Išči ljudi") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

@Composable
private fun LoadingRow() {
    // The 32 dp padding gives the spinner a row of its own height inside the lazy list.
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/*
 * The app-suggestion screens. The list screen loads every suggestion, splits it into open and
 * closed groups for AppSuggestionsListContent, reloads when the server reports a change, opens a
 * suggestion requested by a notification and shows the composer for a new suggestion. The detail
 * screen shows one suggestion with its comments, lets anyone reply and lets an admin change the
 * status. Each screen owns its AppSuggestionsService; both write through the same cache keys.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.AppSuggestionLabels
import uk.belrira.app.core.api.services.AppSuggestionsService
import uk.belrira.app.core.contract.AppSuggestionCommentDTO
import uk.belrira.app.core.contract.AppSuggestionDTO
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusPill

/** Screen key of suggestions written from this list rather than from a particular screen. */
private const val GENERAL_SCREEN = "aplikacija"

@Composable
fun AppSuggestionsListScreen(
    nav: NavHostController,
    onBack: () -> Unit,
) {
    val container = LocalAppContainer.current
    val service = remember { AppSuggestionsService(container.api, container.cache) }
    val router = container.router
    val isAdmin = container.auth.user?.role == "admin"
    val showClosed = rememberSaveable { mutableStateOf(false) }
    val showComposer = rememberSaveable { mutableStateOf(false) }

    // Runs on entry and again whenever the server reports a changed suggestion.
    LaunchedEffect(container.realtime.suggestionChangeCount) { service.load() }
    RefreshOnRequest { service.load() }
    // A suggestion opened from a notification: the request is cleared before navigating, so it
    // is acted on once.
    LaunchedEffect(router.pendingSuggestionId) {
        val id = router.pendingSuggestionId ?: return@LaunchedEffect
        router.pendingSuggestionId = null
        nav.navigate("suggestion/$id")
    }

    val open = service.suggestions.filter { !AppSuggestionLabels.isClosed(it.status) }
    val closed = service.suggestions.filter { AppSuggestionLabels.isClosed(it.status) }

    Scaffold(
        topBar = { BelriraTopBar("Predlogi", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        AppSuggestionsListContent(padding, service, isAdmin, open, nav, closed, showClosed, showComposer)
    }

    if (showComposer.value) {
        NewSuggestionDialog(service = service, onDismiss = { showComposer.value = false })
    }
}

@Composable
fun AppSuggestionDetailScreen(
    id: String,
    onBack: () -> Unit,
) {
    val container = LocalAppContainer.current
    val service = remember { AppSuggestionsService(container.api, container.cache) }
    val isAdmin = container.auth.user?.role == "admin"
    val scope = rememberCoroutineScope()
    val statusMenuOpen = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    var reply by rememberSaveable { mutableStateOf("") }

    LaunchedEffect(id, container.realtime.suggestionChangeCount) { service.loadDetail(id) }
    RefreshOnRequest { service.loadDetail(id) }

    val suggestion = service.detail?.takeIf { it.id == id }
    val errorMessage = service.errorMessage

    Scaffold(
        topBar = { BelriraTopBar(suggestion?.let { "Predlog #${it.number}" } ?: "Predlog", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when {
                suggestion == null && errorMessage != null ->
                    item(key = "error") { DetailErrorText(errorMessage).invoke(this) }
                suggestion == null -> item(key = "loading") { LoadingItemContent() }
                else -> {
                    item(key = "head") {
                        DashboardCard {
                            Text(suggestion.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                            Text(
                                "${AppSuggestionLabels.screen(suggestion.screen)} · ${AppSuggestionLabels.status(suggestion.status)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = statusColor(suggestion.status),
                                modifier = Modifier.padding(top = 2.dp),
                            )
                            Text(
                                "${suggestion.authorName} · ${DashboardFormatters.dateTime(suggestion.createdAt)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Text(
                                suggestion.body,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                    }
                    if (isAdmin) {
                        item(key = "status") {
                            DashboardCard {
                                SuggestionStatusCardContent(suggestion, scope, service, id, statusMenuOpen, busy)
                            }
                        }
                    }
                    val comments = suggestion.comments.orEmpty()
                    item(key = "comments-header") { SectionHeader(text = "Odgovori (${comments.size})") }
                    item(key = "comments") {
                        DashboardCard(contentPadding = PaddingValues(0.dp)) {
                            if (comments.isEmpty()) {
                                Text(
                                    "Še ni odgovorov.",
                                    modifier = Modifier.padding(16.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            comments.forEachIndexed { index, comment ->
                                SuggestionCommentRow(comment)
                                if (index < comments.lastIndex) HorizontalDivider(Modifier.padding(start = 16.dp))
                            }
                        }
                    }
                    item(key = "reply") {
                        DashboardCard {
                            OutlinedTextField(
                                value = reply,
                                onValueChange = { reply = it },
                                label = { Text("Odgovor") },
                                enabled = !busy.value,
                                minLines = 2,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Button(
                                onClick = {
                                    runAction(scope, busy) {
                                        if (service.addComment(id, reply.trim())) reply = ""
                                    }
                                },
                                enabled = reply.isNotBlank() && !busy.value,
                                modifier = Modifier.align(Alignment.End).padding(top = 8.dp),
                            ) {
                                Text("Pošlji")
                            }
                        }
                    }
                    service.actionError?.let { message ->
                        item(key = "action-error") { DetailErrorText(message).invoke(this) }
                    }
                }
            }
        }
    }
}

/** One suggestion in the open or closed card: number and title, then screen, author and replies. */
@Composable
internal fun AppSuggestionRow(
    dto: AppSuggestionDTO,
    isAdmin: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                "#${dto.number} ${dto.title}",
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Admins see whose suggestion it is; authors only see their own.
            val details = listOfNotNull(
                AppSuggestionLabels.screen(dto.screen),
                dto.authorName.takeIf { isAdmin },
                if (dto.commentCount > 0) "odgovori: ${dto.commentCount}" else null,
            )
            Text(
                details.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        StatusPill(AppSuggestionLabels.status(dto.status), statusColor(dto.status))
    }
}

/** The spinner shown while the list or a suggestion loads for the first time. */
@Composable
internal fun LazyItemScope.LoadingItemContent() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
private fun SuggestionCommentRow(comment: AppSuggestionCommentDTO) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            if (comment.fromAdmin) "${comment.authorName} · skrbnik" else comment.authorName,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (comment.fromAdmin) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        )
        Text(comment.body, style = MaterialTheme.typography.bodyMedium)
        Text(
            DashboardFormatters.dateTime(comment.createdAt),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Title and description of a new suggestion; closes itself once the suggestion is created. */
@Composable
private fun NewSuggestionDialog(
    service: AppSuggestionsService,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    var title by rememberSaveable { mutableStateOf("") }
    var body by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text("Nov predlog") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Naslov") },
                    singleLine = true,
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = body,
                    onValueChange = { body = it },
                    label = { Text("Opis") },
                    minLines = 4,
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
                service.actionError?.let { message ->
                    Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    runAction(scope, busy) {
                        if (service.create(GENERAL_SCREEN, title.trim(), body.trim()) != null) onDismiss()
                    }
                },
                enabled = title.isNotBlank() && body.isNotBlank() && !busy.value,
            ) {
                Text("Pošlji")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text("Prekliči") }
        },
    )
}

/** Runs one change at a time: busy is set while it runs, and a second tap meanwhile is ignored. */
internal fun runAction(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    action: suspend () -> Unit,
) {
    if (busy.value) return
    busy.value = true
    scope.launch {
        try {
            action()
        } finally {
            busy.value = false
        }
    }
}

/** Trailing arrow of the status field, turned while the menu is open. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun trailingIconContent(statusMenuOpen: MutableState<Boolean>): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = statusMenuOpen.value)
}

internal fun statusItemContent(status: String): @Composable () -> Unit = {
    Text(AppSuggestionLabels.status(status))
}

private fun statusColor(status: String): Color = when (status) {
    "done" -> StatusColors.green
    "rejected" -> StatusColors.gray
    "in_progress" -> StatusColors.orange
    "accepted" -> StatusColors.blue
    else -> StatusColors.blue
}

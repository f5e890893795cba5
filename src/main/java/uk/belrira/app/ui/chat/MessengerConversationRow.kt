/*
 * One row of the conversation list: the avatar (a group icon for groups) with a presence dot when
 * another participant is online, the title, a one-line preview of the latest message with its
 * time, and the unread count. Unread conversations show the title and preview in bold.
 */
package uk.belrira.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.ChatConversationDTO
import uk.belrira.app.core.contract.ChatMessagePreview

/**
 * Everything shown is derived from dto on each composition; the row keeps no state of its own.
 * With a null meUserId, no preview gets the "Ti: " prefix, and the online check excludes no
 * participant as the viewer.
 */
@Composable
fun MessengerConversationRow(
    dto: ChatConversationDTO,
    meUserId: String?,
    onlineUserIds: Set<String>,
    onClick: () -> Unit,
) {
    val isGroup = dto.kind == "group"
    // The same title is drawn as text and passed to the avatar.
    val title = dto.displayTitle(meUserId)
    // This flag drives the bold title, the stronger preview and the count badge.
    val unread = dto.unreadCount > 0
    // Only participants who are still in the conversation, other than the viewer, count.
    val online = dto.participants.any { it.userId != meUserId && it.leftAt == null && it.userId in onlineUserIds }
    // The preview is empty when the conversation has no last message yet.
    val preview = dto.lastMessage?.let { last ->
        val text = ChatMessagePreview.text(last)
        // Own messages start with "Ti:", other people's in a group with the sender's first name.
        val prefix = when {
            // System messages and an empty text get no prefix, so an empty preview stays empty;
            // the time text relies on that to drop its separator.
            last.kind == "system" || text.isEmpty() -> ""
            last.senderId != null && last.senderId == meUserId -> "Ti: "
            // Only the first non-blank word is used, so empty pieces from leading or double spaces
            // are skipped. A blank sender name gives no prefix at all.
            isGroup -> last.senderName.split(" ").firstOrNull { it.isNotBlank() }?.let { "$it: " }.orEmpty()
            else -> ""
        }
        prefix + text
    }.orEmpty()
    // A conversation with no messages falls back to its creation time.
    val time = ChatTime.messenger(dto.lastMessageAt ?: dto.createdAt)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            ChatAvatar(title, showIcon = isGroup, size = 52.dp)
            if (online) {
                OnlineDot(modifier = Modifier.align(Alignment.BottomEnd))
            }
        }
        // weight(1f) gives the text column all the width left over, which keeps the unread badge
        // at the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                title,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (unread) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    preview,
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = if (unread) FontWeight.SemiBold else FontWeight.Normal,
                    color = if (unread) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The "· " separator is added only when a preview precedes it, giving "preview ·
                // time", or just the time alone.
                if (time.isNotEmpty()) {
                    Text(
                        if (preview.isEmpty()) time else "· $time",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
        }
        if (unread) {
            // The count is capped at two digits, e.g. 150 shows "99+". The 22dp minimum width
            // keeps a single digit from making a narrow pill.
            Text(
                if (dto.unreadCount > 99) "99+" else dto.unreadCount.toString(),
                modifier = Modifier
                    .background(MessengerStyle.blue, CircleShape)
                    .defaultMinSize(minWidth = 22.dp)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

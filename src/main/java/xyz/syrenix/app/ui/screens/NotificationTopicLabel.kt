/*
 * Renders the small bold audience tag for a notification, mapping its topic string to display text
 * and colour.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import xyz.syrenix.app.data.remote.AppNotificationDto
import xyz.syrenix.app.ui.theme.T20Emerald

/**
 * Topic "all" gets a fixed label in T20Emerald; any other topic drops a leading "class_" and is
 * uppercased, so "class_ten" shows "TEN" in onPrimaryContainer.
 */
@Composable
private fun NotificationTopicLabel(n: AppNotificationDto) = Text(if (n.topic == "all") "সব শিক্ষার্থী" else n.topic.removePrefix("class_").uppercase(), modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = if (n.topic == "all") T20Emerald else MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)

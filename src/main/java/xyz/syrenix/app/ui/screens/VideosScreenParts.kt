package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.ui.components.T20TopBar

/** Top bar of the videos list: the drawer button and how many videos there are and how many are saved. */
@Composable
internal fun VideosTopBar(onOpenDrawer: () -> Unit, videoCount: Int, downloadedCount: Int) {
    T20TopBar(
        title = "ভিডিও ক্লাস",
        subtitle = "$videoCount টি ভিডিও • $downloadedCount টি অফলাইনে",
        onOpenDrawer = onOpenDrawer
    )
}

/** One chip of the videos filter row: its label with the number of videos it keeps. */
@Composable
internal fun SubjectFilterChip(label: String, icon: ImageVector, count: Int, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text("$label ($count)") },
        leadingIcon = { Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp)) }
    )
}

/** A private video needs the internet the first time it is watched or saved. */
internal fun CoroutineScope.launchNoInternetMessage(snackbarHostState: SnackbarHostState) {
    launch { snackbarHostState.showSnackbar("প্রথমবার দেখতে বা ডাউনলোড করতে ইন্টারনেট প্রয়োজন।") }
}

/*
 * Plays one video full screen with ExoPlayer, either from an encrypted local file read through the
 * store's data source factory or from a stream URL. Several effects share the player. A disposable
 * effect attaches the listener and releases the player. Another sets the secure and keep-screen-on
 * window flags. Coroutine loops poll the player for watch ticks, refresh the control state twice a
 * second and move the watermark. controlsVisible and interactionTick are shared by the tap
 * handler, the auto-hide effect and the controls, so any action that bumps the tick restarts the
 * hide timer. The completion prompt is driven by showCompletePrompt, which is handed to the
 * listener, and it appears only when an exam callback exists.
 */
package xyz.syrenix.app.ui.screens

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.SurfaceView
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import xyz.syrenix.app.data.video.EncryptedVideoStore
import xyz.syrenix.app.data.video.VideoProgressStore
import xyz.syrenix.app.ui.theme.T20Emerald

/** Seconds of watching that each tick of the player records. */
private const val WATCH_TICK_SECONDS = 2

/**
 * Full-screen protected player. An offline copy plays from its encrypted file, decrypted as it is
 * read; otherwise [streamUrl] streams. Screenshots are blocked and the screen stays on while it is
 * open; leaving releases the player and restores the window. Every tick of playback is recorded
 * in [VideoProgressStore]. [onAskAi] gets the playback position in seconds.
 */
@Composable
fun ProtectedVideoPlayerScreen(
    videoId: Int,
    title: String,
    streamUrl: String?,
    isOffline: Boolean,
    watermark: String?,
    store: EncryptedVideoStore,
    onClose: () -> Unit,
    onTakeChapterInAppExam: (() -> Unit)? = null,
    onAskAi: ((Int) -> Unit)? = null,
) {
    // The context is cast to Activity with as?, so a context that is not an Activity gives null,
    // and every window and orientation step below is skipped through ?.
    val context = LocalContext.current
    val activity = context as? Activity
    val window = activity?.window
    // The insets controller is remembered per window and is used to hide and show the system bars
    // in fullscreen.
    val controller = remember(window) { window?.let { WindowCompat.getInsetsController(it, it.decorView) } }

    // Keyed by the source inputs: a change builds a new player, and the DisposableEffect keyed on
    // exoPlayer disposes the old one.
    val exoPlayer = remember(videoId, streamUrl, isOffline) {
        ExoPlayer.Builder(context).build().apply {
            if (isOffline) {
                // The media item is the encrypted file's URI, and the store's factory supplies the
                // data source that reads it.
                val source = ProgressiveMediaSource.Factory(store.createDataSourceFactory(videoId))
                    .createMediaSource(MediaItem.fromUri(Uri.fromFile(store.getEncryptedFile(videoId))))
                setMediaSource(source)
            } else {
                // A null streamUrl becomes an empty string here.
                setMediaItem(MediaItem.fromUri(streamUrl.orEmpty()))
            }
            // prepare starts loading, and playWhenReady makes playback begin as soon as enough is
            // buffered.
            prepare()
            playWhenReady = true
        }
    }
    val showCompletePrompt = remember { mutableStateOf(false) }
    val controlsVisible = remember { mutableStateOf(true) }
    val playbackSpeed = remember { mutableStateOf(1f) }
    // Only changes to this counter matter: each increment restarts the auto-hide effect.
    val interactionTick = remember { mutableStateOf(0) }
    val isLandscape = remember { mutableStateOf(false) }
    val showSpeedPanel = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    val positionMs = remember { mutableLongStateOf(0L) }
    val durationMs = remember { mutableLongStateOf(0L) }
    // Holds a value from 0 to 3, which is mapped to a corner where the watermark is drawn.
    val watermarkCorner = remember { mutableIntStateOf(0) }

    // The listener records the end of the video; the player is released when the screen leaves.
    DisposableEffect(exoPlayer, ProtectedVideoPlayerListenerEffect(exoPlayer, context, videoId, onTakeChapterInAppExam, showCompletePrompt, controlsVisible))

    // No screenshots or screen recording of the video, and the screen stays on while it plays.
    DisposableEffect(window) {
        // FLAG_SECURE keeps the window out of screenshots and recordings; the SurfaceView below is
        // also made secure.
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The returned disposal is given the window, the controller and the activity, which it
        // uses to undo these changes when the screen leaves.
        ProtectedVideoPlayerFullscreenDisposable(window, controller, activity)
    }

    // The system back gesture goes through onClose, like the close button does.
    BackHandler { onClose() }

    // Watch ticks: every tick of playing time adds its seconds to the video's progress.
    LaunchedEffect(exoPlayer) {
        // The progress store is loaded before the first tick is recorded.
        VideoProgressStore.ensureLoaded(context)
        while (isActive) {
            // The wait comes first, so the first tick is recorded two seconds after the player
            // appears.
            delay(WATCH_TICK_SECONDS * 1000L)
            // Only time spent playing counts; paused or buffering periods add nothing.
            if (exoPlayer.isPlaying) {
                // An unknown duration is negative and is clamped to 0; otherwise, for example, 125
                // 500 ms gives 125 seconds.
                val durationSec = (exoPlayer.duration.coerceAtLeast(0L) / 1000L).toInt()
                VideoProgressStore.recordWatchedTick(context, videoId, WATCH_TICK_SECONDS, durationSec)
            }
        }
    }

    // Position and play state for the controls, read twice a second.
    LaunchedEffect(exoPlayer) {
        while (isActive) {
            // These reads feed the controls, so the play icon and the time can lag the player by
            // up to half a second.
            isPlaying.value = exoPlayer.isPlaying
            positionMs.longValue = exoPlayer.currentPosition
            durationMs.longValue = exoPlayer.duration.coerceAtLeast(0L)
            delay(500L)
        }
    }

    // The watermark moves to the next corner every eight seconds.
    LaunchedEffect(Unit) {
        while (isActive) {
            delay(8000L)
            // The corner wraps from 3 back to 0, so the watermark cycles through TopStart, TopEnd,
            // BottomEnd and BottomStart.
            watermarkCorner.intValue = (watermarkCorner.intValue + 1) % 4
        }
    }

    // Controls hide four seconds after the last touch while the video plays.
    LaunchedEffect(controlsVisible.value, interactionTick.value, isPlaying.value) {
        // Any change to a key cancels the pending delay, so every touch starts a fresh four
        // seconds. The controls stay up while paused or while the prompt shows, and hiding them
        // also closes the speed panel.
        if (controlsVisible.value && isPlaying.value && !showCompletePrompt.value) {
            delay(4000L)
            controlsVisible.value = false
            showSpeedPanel.value = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable {
                // Each tap toggles the controls and bumps the tick, so showing them starts a fresh
                // hide timer.
                controlsVisible.value = !controlsVisible.value
                interactionTick.value += 1
            }
    ) {
        // The factory builds a secure SurfaceView once; update attaches it to the current player
        // whenever the view updates.
        AndroidView(
            factory = { ctx -> SurfaceView(ctx).apply { setSecure(true) } },
            update = { view -> exoPlayer.setVideoSurfaceView(view) },
            modifier = Modifier.fillMaxSize().align(Alignment.Center)
        )

        // The watermark is drawn only when it is non-blank, at low alpha, in the current corner.
        if (!watermark.isNullOrBlank()) {
            val corner = when (watermarkCorner.intValue) {
                0 -> Alignment.TopStart
                1 -> Alignment.TopEnd
                2 -> Alignment.BottomEnd
                else -> Alignment.BottomStart
            }
            Text(
                watermark,
                color = Color.White.copy(alpha = 0.35f),
                fontSize = 12.sp,
                modifier = Modifier.align(corner).padding(horizontal = 24.dp, vertical = 64.dp)
            )
        }

        if (controlsVisible.value) {
            ProtectedVideoPlayerControls(
                title = title,
                exoPlayer = exoPlayer,
                isPlaying = isPlaying.value,
                positionMs = positionMs.longValue,
                durationMs = durationMs.longValue,
                isLandscape = isLandscape,
                showSpeedPanel = showSpeedPanel,
                playbackSpeed = playbackSpeed,
                interactionTick = interactionTick,
                onClose = onClose,
                onToggleFullscreen = {
                    isLandscape.value = !isLandscape.value
                    activity?.requestedOrientation = if (isLandscape.value) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    if (isLandscape.value) {
                        controller?.hide(WindowInsetsCompat.Type.systemBars())
                    } else {
                        controller?.show(WindowInsetsCompat.Type.systemBars())
                    }
                    interactionTick.value += 1
                },
                onAskAi = onAskAi?.let { ask -> { ask((exoPlayer.currentPosition / 1000L).toInt()) } }
            )
        }

        // The prompt needs both the flag and a callback. "Later" only clears the flag, while the
        // exam button calls the callback directly.
        if (showCompletePrompt.value && onTakeChapterInAppExam != null) {
            Surface(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                shape = RoundedCornerShape(18.dp),
                color = Color.Black.copy(alpha = 0.82f)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("✅ ভিডিও দেখা সম্পন্ন!", color = Color.White, fontWeight = FontWeight.Bold)
                    Button(
                        onClick = onTakeChapterInAppExam,
                        colors = ButtonDefaults.buttonColors(containerColor = T20Emerald, contentColor = Color.White)
                    ) { Text("🏆 MCQ পরীক্ষা দিন") }
                    OutlinedButton(onClick = { showCompletePrompt.value = false }) {
                        Text("পরে", color = Color.White)
                    }
                }
            }
        }
    }
}

/** The player's controls: close, title, speed, play/pause, seek, position and the fullscreen toggle. */
@Composable
private fun ProtectedVideoPlayerControls(
    title: String,
    exoPlayer: ExoPlayer,
    isPlaying: Boolean,
    positionMs: Long,
    durationMs: Long,
    isLandscape: MutableState<Boolean>,
    showSpeedPanel: MutableState<Boolean>,
    playbackSpeed: MutableState<Float>,
    interactionTick: MutableState<Int>,
    onClose: () -> Unit,
    onToggleFullscreen: () -> Unit,
    onAskAi: (() -> Unit)?,
) {
    // A translucent black layer under all the controls, so the white icons stay readable over the
    // video.
    Column(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f))) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = "বন্ধ করুন", tint = Color.White)
            }
            Text(
                title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // Toggles the speed panel and bumps the tick, so the controls do not hide while a
            // speed is being chosen.
            IconButton(onClick = {
                showSpeedPanel.value = !showSpeedPanel.value
                interactionTick.value += 1
            }) {
                Icon(Icons.Default.Speed, contentDescription = "স্পিড", tint = Color.White)
            }
        }
        AnimatedVisibility(
            visible = showSpeedPanel.value,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        ) {
            // The panel gets the player, the shared speed state and the tick.
            ProtectedVideoPlayerSpeedPanel(exoPlayer, playbackSpeed, interactionTick)
        }
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Moves back ten seconds and clamps at 0, so it never seeks to a negative position.
            IconButton(onClick = {
                exoPlayer.seekTo((exoPlayer.currentPosition - 10_000L).coerceAtLeast(0L))
                interactionTick.value += 1
            }) {
                Icon(Icons.Default.Replay10, contentDescription = "১০ সেকেন্ড পিছনে", tint = Color.White)
            }
            // The toggle checks the player's live state, while the icon follows the polled
            // isPlaying passed in.
            IconButton(onClick = {
                if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                interactionTick.value += 1
            }) {
                Icon(
                    if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isPlaying) "থামান" else "চালান",
                    tint = Color.White
                )
            }
            // Moves forward ten seconds; the target is not clamped to the duration here.
            IconButton(onClick = {
                exoPlayer.seekTo(exoPlayer.currentPosition + 10_000L)
                interactionTick.value += 1
            }) {
                Icon(Icons.Default.Forward10, contentDescription = "১০ সেকেন্ড সামনে", tint = Color.White)
            }
        }
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            // Shows 0 until a duration is known, and clamps the ratio to between 0 and 1.
            LinearProgressIndicator(
                progress = { if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f },
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                trackColor = Color.White.copy(alpha = 0.25f)
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${formatPlayerTime(positionMs)} / ${formatPlayerTime(durationMs)}",
                    color = Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f)
                )
                // The AI button appears only when the screen was given an onAskAi callback.
                if (onAskAi != null) {
                    OutlinedButton(onClick = onAskAi) {
                        Text("💬 T20 AI কে জিজ্ঞাসা করুন", color = Color.White, fontSize = 12.sp)
                    }
                }
                IconButton(onClick = onToggleFullscreen) {
                    // The icon is given the shared landscape state so it can follow the current
                    // orientation.
                    ProtectedVideoPlayerRotateIcon(isLandscape)
                }
            }
        }
    }
}

/** Minutes and seconds, e.g. 75 000 ms gives "1:15". */
private fun formatPlayerTime(ms: Long): String {
    // Whole seconds are kept and hours fold into minutes, so 3 725 000 ms gives "62:05".
    val totalSec = ms / 1000L
    return "%d:%02d".format(totalSec / 60, totalSec % 60)
}

/**
 * Effect body of the player: attaches the listener that records the end of the video and returns
 * the disposal that detaches it and releases the player.
 */
internal fun protectedVideoPlayerEffect(
    exoPlayer: ExoPlayer,
    context: Context,
    videoId: Int,
    onStartMcqExam: (() -> Unit)?,
    showCompletePrompt: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The same listener instance is passed to the disposal, so the listener that was added is the
    // one that gets detached.
    val listener = ProtectedVideoPlayerListener(exoPlayer, context, videoId, onStartMcqExam, showCompletePrompt, controlsVisible)
    exoPlayer.addListener(listener)
    return PlayerReleaseEffect(exoPlayer, listener)
}

/*
 * Keeps each video's watch progress in a process-wide StateFlow map that is mirrored as JSON in
 * SharedPreferences, alongside a separate JSON queue of exam submissions waiting to be sent. Every
 * progress read or update first calls ensureLoaded, so the stored map is parsed once before use.
 * Each update copies the map, publishes it to observers and writes the whole map back. Exam
 * requests are appended under the object lock, and flushPendingExams later resends them, keeping
 * any that fail.
 */
package xyz.syrenix.app.data.video

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.VideoChapterExamSubmitRequest

object VideoProgressStore {
    private const val PREFS = "t20_video_watch_progress"
    private const val KEY_MAP = "watch_map_json"
    private const val KEY_PENDING_EXAMS = "pending_video_exams_json"
    private val gson = Gson()

    private val _states = MutableStateFlow<Map<Int, VideoWatchState>>(emptyMap())
    val states: StateFlow<Map<Int, VideoWatchState>> = _states.asStateFlow()

    /**
     * Volatile so the unlocked check in ensureLoaded sees the true written inside the lock,
     * letting later calls skip synchronization.
     */
    @Volatile private var loaded = false

    fun ensureLoaded(context: Context) {
        if (loaded) return
        synchronized(this) {
            if (loaded) return
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val raw = prefs.getString(KEY_MAP, null)
            if (!raw.isNullOrBlank()) {
                // Unparseable JSON is swallowed: states stays empty, loaded still becomes true,
                // and the next saveState overwrites the stored value.
                runCatching {
                    val type = object : TypeToken<Map<Int, VideoWatchState>>() {}.type
                    val map: Map<Int, VideoWatchState> = gson.fromJson(raw, type) ?: emptyMap()
                    _states.value = map
                }
            }
            loaded = true
        }
    }

    fun getState(context: Context, videoId: Int): VideoWatchState {
        ensureLoaded(context)
        return _states.value[videoId] ?: VideoWatchState(videoId = videoId)
    }

    fun recordWatchedTick(
        context: Context,
        videoId: Int,
        addSeconds: Int,
        totalDurationSec: Int,
        forceComplete: Boolean = false,
    ): VideoWatchState {
        ensureLoaded(context)
        val current = _states.value[videoId] ?: VideoWatchState(videoId = videoId)
        // A positive duration from the caller wins; otherwise the stored one is reused, and zero
        // means unknown, so watched is not capped.
        val dur = if (totalDurationSec > 0) totalDurationSec else current.durationSeconds
        var watched = current.watchedSeconds + addSeconds
        if (dur > 0) watched = watched.coerceAtMost(dur)
        // Integer math, for example 150 of 200 seconds gives 75.
        var percent = if (dur > 0) (watched * 100 / dur).coerceIn(0, 100) else current.percent
        // A forced completion counts only for short videos or when at least 75% was watched
        if (forceComplete && (dur <= 0 || dur <= 30 || watched * 100 / dur >= 75)) {
            percent = 100
        }
        // Percent never drops, so a shorter or restarted session cannot undo earlier progress.
        percent = maxOf(current.percent, percent)
        // Completion is sticky once reached, and completed videos show at least 90; for example,
        // 110 of 120 seconds gives 91 and marks the video done.
        val completed = percent >= 90 || current.completed
        val next = current.copy(
            watchedSeconds = watched,
            durationSeconds = dur,
            percent = if (completed) maxOf(percent, 90) else percent,
            completed = completed,
        )
        saveState(context, next)
        return next
    }

    fun recordExamScore(context: Context, videoId: Int, scorePercent: Double) {
        ensureLoaded(context)
        val current = _states.value[videoId] ?: VideoWatchState(videoId = videoId)
        val next = current.copy(
            bestMcqScore = maxOf(current.bestMcqScore ?: 0.0, scorePercent),
            percent = maxOf(current.percent, 90),
            completed = true,
        )
        saveState(context, next)
    }

    /**
     * Rewrites the full map on every change; apply persists in the background.
     */
    private fun saveState(context: Context, state: VideoWatchState) {
        val map = _states.value.toMutableMap()
        map[state.videoId] = state
        _states.value = map
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MAP, gson.toJson(map))
            .apply()
    }

    fun queuePendingExam(context: Context, req: VideoChapterExamSubmitRequest) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        synchronized(this) {
            val list = loadPendingExams(context).toMutableList()
            list.add(req)
            prefs.edit().putString(KEY_PENDING_EXAMS, gson.toJson(list)).apply()
        }
    }

    /**
     * A missing key or unparseable JSON both yield an empty queue.
     */
    private fun loadPendingExams(context: Context): List<VideoChapterExamSubmitRequest> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PENDING_EXAMS, null) ?: return emptyList()
        return runCatching {
            val type = object : TypeToken<List<VideoChapterExamSubmitRequest>>() {}.type
            gson.fromJson<List<VideoChapterExamSubmitRequest>>(raw, type) ?: emptyList()
        }.getOrDefault(emptyList())
    }

    /**
     * Submits queued requests in order. A failed response or thrown error keeps that request, and
     * the queue is rewritten with those kept plus any requests queued while submitting.
     */
    suspend fun flushPendingExams(context: Context, api: T20ApiService) {
        // Snapshot taken outside the lock so network calls do not block queueing.
        val pending = loadPendingExams(context)
        if (pending.isEmpty()) return
        val remaining = mutableListOf<VideoChapterExamSubmitRequest>()
        for (req in pending) {
            // A thrown error is treated like an unsuccessful response.
            val ok = runCatching { api.submitVideoChapterExam(req).isSuccessful }.getOrDefault(false)
            if (!ok) remaining.add(req)
        }
        synchronized(this) {
            // Requests queued during sending sit after the snapshot; for example, 3 sent with 1
            // failing plus 2 added gives a stored list of 5, dropping 3 leaves the 2 new ones, and
            // 3 are kept.
            remaining.addAll(loadPendingExams(context).drop(pending.size))
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PENDING_EXAMS, gson.toJson(remaining))
                .apply()
        }
    }
}

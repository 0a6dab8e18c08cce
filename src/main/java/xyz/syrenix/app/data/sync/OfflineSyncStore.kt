/*
 * Keeps the app's offline cache, queue of pending write actions and mistake records, with every
 * DAO call and the flush and cache warm-up run on Dispatchers.IO. Queued actions store their
 * payload as JSON made by the shared Gson instance, so the flush can send them later. The flush
 * itself and the cache warm-up are handed to flushPendingActionsInIo and WarmOfflineCachesBlock.
 * The optimistic helpers return a copied dashboard in which only the task with the matching id
 * changes, so the UI can show progress before the server confirms it.
 */
package xyz.syrenix.app.data.sync

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.PendingSyncActionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.LiveExamResultQuestionDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerMockWrongQuestionDto
import xyz.syrenix.app.data.remote.TrackerTaskDto

/**
 * Offline cache, pending-action queue and mistake-book helpers for the T20 MCQ app.
 */
object OfflineSyncStore {

    // ─── Action Type Constants ───────────────────────────────────────────────────
    const val ACTION_TRACKER_FAST_TRACK = "TRACKER_FAST_TRACK"
    const val ACTION_TRACKER_DISTRACTION = "TRACKER_DISTRACTION"
    const val ACTION_TRACKER_FOCUS = "TRACKER_FOCUS"
    const val ACTION_TRACKER_OFFLINE_MOCK = "TRACKER_OFFLINE_MOCK"
    const val ACTION_TRACKER_SCHOOL_EXAM = "TRACKER_SCHOOL_EXAM"
    const val ACTION_TRACKER_TASK_PROGRESS = "TRACKER_TASK_PROGRESS"
    /**
     * This is the only action type that enqueueAction deduplicates: each endpoint key keeps one
     * pending row of this type.
     */
    const val ACTION_LIVE_EXAM_SUBMIT = "LIVE_EXAM_SUBMIT"
    const val ACTION_T20AI_STUDENT_MSG = "T20AI_STUDENT_MSG"
    const val ACTION_T20AI_ADMIN_REPLY = "T20AI_ADMIN_REPLY"

    // ─── Cache Key Constants ─────────────────────────────────────────────────────
    const val KEY_PDF_LIBRARY = "pdf_library_list"
    const val KEY_REFERRAL_SUMMARY = "referral_summary"
    const val KEY_TRACKER_DASHBOARD = "tracker_dashboard"
    const val KEY_TRACKER_AI = "tracker_ai_recovery"
    const val KEY_TRACKER_LEADERBOARDS = "tracker_leaderboards"
    const val KEY_PARENT_SUMMARY = "tracker_parent_summary"
    const val KEY_CORRECTIONS_LIST = "live_exam_corrections"

    // Dynamic cache keys
    fun keyTopScorers(period: String) = "top_scorers_$period"
    /**
     * The arguments are placed into the key exactly as given, so keySubjectMerit("phy", "week")
     * gives "subject_merit_phy_week" and keyGlobalTracker("c10", 2) gives "global_tracker_c10_p2".
     */
    fun keyExamMerit(slug: String) = "exam_merit_$slug"
    fun keySubjectMerit(slug: String, period: String) = "subject_merit_${slug}_$period"
    fun keyGlobalTracker(classSlug: String, page: Int) = "global_tracker_${classSlug}_p$page"
    fun keySubjectRoutine(slug: String) = "live_routine_$slug"
    fun keySubjectArchive(slug: String) = "live_archive_$slug"
    fun keySubjectFavourites(slug: String) = "live_fav_$slug"
    fun keyExamResult(slug: String) = "live_result_$slug"

    /**
     * A single shared instance turns the payloads of queued actions into JSON.
     */
    val gson = Gson()

    // ─── Read queued T20AI payloads for UI rendering ─────────────────────────────
    suspend fun getQueuedT20AiMessages(dao: T20Dao): List<QueuedT20AiPayload> = withContext(Dispatchers.IO) {
        // The DAO query runs on the IO dispatcher so callers on the main thread are not blocked.
        dao.getQueuedT20AiMessages()
    }

    // ─── Core: Cache read/write ──────────────────────────────────────────────────

    suspend fun <T : Any> saveCache(dao: T20Dao, key: String, value: T): Result<Unit> = withContext(Dispatchers.IO) {
        // The DAO's Result is returned to the caller unchanged.
        dao.saveCache(key, value)
    }

    /**
     * The caller passes the Class so the DAO knows which type T to read the cached value into, and
     * the nullable result is passed through unchanged.
     */
    suspend fun <T : Any> readCache(dao: T20Dao, key: String, clazz: Class<T>): CachedResult<T>? = withContext(Dispatchers.IO) {
        dao.readCache(key, clazz)
    }

    // ─── Action Queue ────────────────────────────────────────────────────────────

    /**
     * Queues a write action for later sync.
     * Returns the ID of the queued row.
     */
    suspend fun enqueueAction(
        dao: T20Dao,
        actionType: String,
        endpointKey: String,
        payloadObj: Any
    ): Long = withContext(Dispatchers.IO) {
        // The payload is serialized before the queue is touched, so the stored row holds the
        // object's state at the moment it was queued.
        val payloadStr = gson.toJson(payloadObj)
        // For live exam submit, remove any previous pending entry for the same endpoint
        if (actionType == ACTION_LIVE_EXAM_SUBMIT) {
            // Only the one pending row returned by findPendingAction is deleted, so a resubmitted
            // exam replaces its earlier queued answers. Every other action type adds a new row
            // each time.
            dao.findPendingAction(ACTION_LIVE_EXAM_SUBMIT, endpointKey)?.let {
                dao.deletePendingAction(it.id)
            }
        }
        // The ID of the inserted row becomes the return value, and createdAtMs records the
        // wall-clock time the action was queued.
        dao.insertPendingAction(
            PendingSyncActionEntity(
                actionType = actionType,
                endpointKey = endpointKey,
                payloadJson = payloadStr,
                createdAtMs = System.currentTimeMillis()
            )
        )
    }

    // ─── Flushing ────────────────────────────────────────────────────────────────

    /**
     * Flushes queued actions to the remote API and returns a count.
     */
    suspend fun flushPendingActions(
        dao: T20Dao,
        api: T20ApiService,
        authToken: String
    ): Int = withContext(Dispatchers.IO) {
        // This wrapper only switches to the IO dispatcher, and the returned count comes from
        // flushPendingActionsInIo.
        flushPendingActionsInIo(authToken, dao, api)
    }

    // ─── Proactive Cache Warm-Up ─────────────────────────────────────────────────

    /**
     * Prefetches data into the offline cache.
     */
    suspend fun warmOfflineCaches(
        dao: T20Dao,
        api: T20ApiService,
        authToken: String,
        activeClassSlug: String
    ) {
        withContext(Dispatchers.IO) {
            // The block receives the withContext scope, so any coroutines it launches are its
            // children and warmOfflineCaches returns only after they finish.
            WarmOfflineCachesBlock(activeClassSlug, authToken, dao, api).warm(this)
        }
    }

    // ─── Mistake Book Saver ──────────────────────────────────────────────────────

    /**
     * Records the wrong answers of a finished MCQ quiz.
     */
    suspend fun recordMcqMistakes(
        dao: T20Dao,
        sourceType: String,
        sourceLabel: String,
        questions: List<McqQuestionEntity>,
        selectedAnswers: Map<Int, String>,
        subjectId: Int = 0
    ) {
        withContext(Dispatchers.IO) {
            // The DAO takes the questions and answers first and the source fields after, which is
            // not the order of this method's parameters. subjectId is 0 when the caller does not
            // give one.
            dao.recordMcqMistakes(questions, selectedAnswers, sourceType, sourceLabel, subjectId)
        }
    }

    /**
     * Records the wrong answers of an online daily mock test.
     */
    suspend fun recordOnlineDailyMockMistakes(
        dao: T20Dao,
        taskTitle: String,
        wrongQuestions: List<TrackerMockWrongQuestionDto>
    ) {
        withContext(Dispatchers.IO) {
            // The task title is passed as the label for these mistakes.
            dao.recordOnlineDailyMockMistakes(wrongQuestions, taskTitle)
        }
    }

    suspend fun recordLiveExamResultMistakes(
        dao: T20Dao,
        examTopic: String,
        subjectId: Int,
        questions: List<LiveExamResultQuestionDto>
    ) {
        withContext(Dispatchers.IO) {
            // The exam topic and subjectId are passed to the DAO together with the questions.
            dao.recordLiveExamResultMistakes(questions, examTopic, subjectId)
        }
    }

    /**
     * Applies a tracker task progress action to a single task.
     */
    private fun mutateTaskProgress(
        taskId: Int,
        action: String,
        cqScore: Double?,
        task: TrackerTaskDto
    ): TrackerTaskDto {
        // A task with a different id is returned as the same instance, unchanged.
        if (task.id != taskId) return task
        // "revision" sets status to "achieved" directly, even when attendance is not marked. "cq"
        // with a null score records 80.0. An unknown action leaves the task as it was, but it
        // still goes through the check below.
        val updated = when (action) {
            "homework" -> task.copy(homeworkSubmitted = true, attendanceMarked = true)
            "revision" -> task.copy(status = "achieved", syllabusCompleted = true, mockTestPassed = true)
            "cq" -> task.copy(cqCompleted = true, cqScore = cqScore ?: 80.0)
            "note" -> task.copy(noteUploaded = true, attendanceMarked = true)
            "syllabus" -> task.copy(syllabusCompleted = true)
            "attendance" -> task.copy(attendanceMarked = true)
            else -> task
        }
        // A task is marked achieved once syllabus, attendance and mock test are all true. For
        // example, "syllabus" on a task that already has attendance and a passed mock test makes
        // it "achieved".
        return if (updated.syllabusCompleted && updated.attendanceMarked && updated.mockTestPassed) {
            updated.copy(status = "achieved")
        } else {
            updated
        }
    }

    fun applyOptimisticTaskProgress(
        current: TrackerDashboardResponse,
        taskId: Int,
        action: String,
        cqScore: Double? = null
    ): TrackerDashboardResponse {
        // Both lists are mapped, so a task that appears in both is updated in each.
        val mutatedActionable = current.actionableTasks.map { mutateTaskProgress(taskId, action, cqScore, it) }
        val mutatedCycle = current.cycleTasks.map { mutateTaskProgress(taskId, action, cqScore, it) }
        return current.copy(actionableTasks = mutatedActionable, cycleTasks = mutatedCycle)
    }

    /** Optimistically apply a mock test result to a task's in-memory score. */
    private fun mutateMockResult(taskId: Int, scorePercent: Double, passed: Boolean, task: TrackerTaskDto): TrackerTaskDto {
        if (task.id != taskId) return task
        // The score only ever rises: a stored 72.0 and a new 65.0 keep 72.0, and a missing score
        // counts as 0.0.
        val newScore = maxOf(task.mockTestScore ?: 0.0, scorePercent)
        // The pass flags can only become true here, so a failing result never clears an earlier
        // pass.
        val updated = task.copy(
            mockTestScore = newScore,
            mockTestPassed = task.mockTestPassed || passed,
            syllabusCompleted = task.syllabusCompleted || passed,
        )
        // This uses the same achieved rule as mutateTaskProgress.
        return if (updated.syllabusCompleted && updated.attendanceMarked && updated.mockTestPassed) {
            updated.copy(status = "achieved")
        } else updated
    }

    /** Optimistically apply a mock test result to the in-memory dashboard state. */
    fun applyOptimisticMockResult(
        current: TrackerDashboardResponse,
        taskId: Int,
        scorePercent: Double,
        passed: Boolean
    ): TrackerDashboardResponse {
        // As with task progress, the matching task changes in both lists and every other task is
        // kept as it is.
        val mutatedActionable = current.actionableTasks.map { mutateMockResult(taskId, scorePercent, passed, it) }
        val mutatedCycle = current.cycleTasks.map { mutateMockResult(taskId, scorePercent, passed, it) }
        return current.copy(actionableTasks = mutatedActionable, cycleTasks = mutatedCycle)
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────────

    fun normalizeOptionKey(raw: String?): String? {
        // Null input returns null, and the value is trimmed and lowercased first, so " B " becomes
        // "b" and maps to "2".
        val v = raw?.trim()?.lowercase() ?: return null
        // Latin letters, digits and the four Bengali letters all map to the same keys "1" to "4".
        // Anything else, such as "e" or "5", gives null.
        return when (v) {
            "a", "1", "ক" -> "1"
            "b", "2", "খ" -> "2"
            "c", "3", "গ" -> "3"
            "d", "4", "ঘ" -> "4"
            else -> null
        }
    }
}

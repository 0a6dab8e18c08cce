/*
 * Starts a mock test for a tracker task when called as a plain callback. It first asks the server
 * for a start response and otherwise builds the question set from the local DAO. The caller passes
 * in MutableState holders that this class writes to. The loading flag covers the whole attempt,
 * and a successful attempt fills one of the two active-mock states. If no questions are found
 * anywhere, a snackbar is shown instead.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.data.remote.TrackerTaskDto

/**
 * Implements () -> Unit so an instance can be passed straight in as a click handler; isOnline is
 * fixed at construction, so a stale instance keeps the old connectivity value.
 */
class StartMockLauncher(
    private val scope: CoroutineScope,
    private val isOnline: Boolean,
    private val task: TrackerTaskDto,
    private val dao: T20Dao,
    private val snackbarHostState: SnackbarHostState,
    private val isLoading: MutableState<Boolean>,
    private val api: T20ApiService,
    private val activeMockStart: MutableState<TrackerMockStartResponse?>,
    private val activeOfflineMockTask: MutableState<Pair<TrackerTaskDto, List<McqQuestionEntity>>?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
                isLoading.value = true
                try {
                    // runCatching turns a thrown network error into null, so a failed request and
                    // offline mode both take the local fallback path.
                    val trackerApi = if (isOnline) runCatching { api.startTrackerMock(task.id) }.getOrNull() else null
                    val startPayload = trackerApi?.body()

                    // An HTTP success whose question list is empty or missing still falls back to
                    // local questions.
                    if (trackerApi?.isSuccessful == true && startPayload?.questions?.isNotEmpty() == true) {
                        // Online mock start succeeded
                        activeMockStart.value = startPayload
                    } else {
                        // Fall back to questions from the local database
                        val chapterIds = task.chapters.mapNotNull { it.chapterId }.filter { it > 0 }
                        val localMcqs = mutableListOf<McqQuestionEntity>()

                        // 1. Try to get mock questions directly from selected tracker chapters
                        if (chapterIds.isNotEmpty()) {
                            val picked = dao.getRandomMcqsForChapters(chapterIds, 15)
                            localMcqs.addAll(picked)
                        }

                        // 2. If the selected chapters have less than 10 questions, fill the remaining slots from the same Subject
                        if (localMcqs.size < 10) {
                            // Reached only when the chapter pick gave fewer than 10. For example,
                            // with 4 picked, the subject-wide query fetches 20, drops ids already
                            // chosen, and takes up to 11, for at most 15 in total.
                            val subjectIds = task.chapters.mapNotNull { it.subjectId }.filter { it > 0 }.distinct()
                            val candidateChapterIds = mutableListOf<Int>()
                            for (subId in subjectIds) {
                                candidateChapterIds += dao.getChapterIdsForSubject(subId)
                            }
                            if (candidateChapterIds.isNotEmpty()) {
                                val remaining = dao.getRandomMcqsForChapters(candidateChapterIds, 20)
                                    .filter { q -> localMcqs.none { it.id == q.id } }
                                    .take(15 - localMcqs.size)
                                localMcqs.addAll(remaining)
                            }
                        }

                        // 3. Fallback: query any random MCQs (maximum 15)
                        if (localMcqs.isEmpty()) {
                            // Runs only when both the chapter and subject queries returned
                            // nothing; a partial set of 1 to 9 questions is kept as it is.
                            localMcqs.addAll(dao.getAnyRandomMcqs(15))
                        }

                        if (localMcqs.isNotEmpty()) {
                            // Shuffling mixes the chapter-picked and subject-filled questions so
                            // they are not grouped by source.
                            activeOfflineMockTask.value = Pair(task, localMcqs.shuffled())
                        } else {
                            snackbarHostState.showSnackbar("\u098f\u0987 \u0985\u09a7\u09cd\u09af\u09be\u09df\u09c7 \u09aa\u09b0\u09cd\u09af\u09be\u09aa\u09cd\u09a4 \u0985\u09ab\u09b2\u09be\u0987\u09a8 MCQ \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964")
                        }
                    }
                } finally {
                    // Reset in finally so the flag clears even if a DAO or snackbar call throws or
                    // the coroutine is cancelled.
                    isLoading.value = false
                }
        }
    }
}

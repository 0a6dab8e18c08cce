/*
 * Builds an exam pool for one video's chapter, topping up from the subject's other chapters and
 * then from any stored MCQs. The target count comes from mcqCount. Results go into shared Compose
 * states: loadingPool brackets the work and poolNote carries the empty-pool message. On success,
 * questions, answers, remainingSeconds and stage are reset so the exam starts.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao

/**
 * Loads MCQ questions for the given chapter (bound to this video). It falls back to the whole
 * subject, then to any offline MCQs.
 */
internal class VideoChapterExamPoolLoader(
    private val target: VideoExamLaunchTarget,
    private val dao: T20Dao,
    private val loadingPool: MutableState<Boolean>,
    private val poolNote: MutableState<String?>,
    private val mcqCount: MutableState<Int>,
    private val questions: MutableState<List<McqQuestionEntity>>,
    private val answers: MutableState<Map<Int, String>>,
    private val secPerMcq: MutableState<Int>,
    private val remainingSeconds: MutableState<Int>,
    private val stage: MutableState<String>,
) {
    suspend fun load() {
        loadingPool.value = true
        poolNote.value = null
        val picked = mutableListOf<McqQuestionEntity>()

        val chapterId = target.chapterId
        if (chapterId != null && chapterId > 0) {
            // Only a positive chapter id is queried; a null or zero id goes straight to the
            // subject fallback.
            picked.addAll(dao.getRandomMcqsForChapters(listOf(chapterId), mcqCount.value))
        }

        if (picked.size < mcqCount.value) {
            val subjChaps = dao.getChapterIdsForSubject(target.subjectId)
            if (subjChaps.isNotEmpty()) {
                // Asks for twice the count so enough remain after dropping ids already picked;
                // with count 10 and 4 picked, up to 6 new ones are added.
                val more = dao.getRandomMcqsForChapters(subjChaps, mcqCount.value * 2)
                    .filter { cand -> picked.none { it.id == cand.id } }
                    .take(mcqCount.value - picked.size)
                picked.addAll(more)
            }
        }

        // Runs only when nothing was found, not when the pool is merely short.
        if (picked.isEmpty()) {
            picked.addAll(dao.getAnyRandomMcqs(mcqCount.value))
        }

        if (picked.isEmpty()) {
            poolNote.value = "এই বিষয়ে কোনো অফলাইন MCQ পাওয়া যায়নি। হোম থেকে শ্রেণির ডাটা সিঙ্ক করুন।"
        } else {
            questions.value = picked.shuffled()
            answers.value = emptyMap()
            // The time limit scales with the final pool size; 8 questions at 60 seconds each gives
            // 480.
            remainingSeconds.value = questions.value.size * secPerMcq.value
            stage.value = "exam"
        }
        // Cleared after both outcomes so the start button's label switches back.
        loadingPool.value = false
    }
}

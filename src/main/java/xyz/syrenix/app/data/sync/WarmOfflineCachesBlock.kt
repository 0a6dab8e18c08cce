/*
 * Fills the offline cache by calling remote endpoints one after another and storing each usable
 * result through OfflineSyncStore.saveCache under a fixed or derived key. Public data is fetched
 * first. If the auth token is blank the method stops there. Otherwise it flushes queued actions,
 * caches the authenticated tracker screens and turns live-exam mistakes into MistakeCardEntity
 * rows. A failed request only skips its own cache entry.
 */
package xyz.syrenix.app.data.sync

import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.MistakeCardEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.T20ApiService

// Body of OfflineSyncStore.warmOfflineCaches.
// Each network fetch is wrapped in runCatching so a single failed request
// does not abort warming the remaining caches.
internal class WarmOfflineCachesBlock(
    private val activeClassSlug: String,
    private val authToken: String,
    private val dao: T20Dao,
    private val api: T20ApiService
) {

    suspend fun warm(scope: CoroutineScope) {
        // Cache the top scorers for each leaderboard period.
        listOf("daily", "weekly", "monthly", "last_month").forEach { period ->
            runCatching {
                // Whatever getTopScorers returns is saved whenever the call does not throw; no
                // status or body check is applied here.
                api.getTopScorers(period)
            }.onSuccess { response ->
                OfflineSyncStore.saveCache(dao, OfflineSyncStore.keyTopScorers(period), response)
            }
        }

        runCatching {
            // The "all" dashboard page 1 is saved only if the call did not throw, the status is
            // successful and the body is non-null; otherwise nothing is written.
            api.getGlobalTrackerDashboard(classSlug = "all", zone = null, page = 1)
        }.getOrNull()
            ?.takeIf { it.isSuccessful && it.body() != null }
            ?.body()
            ?.let { body ->
                OfflineSyncStore.saveCache(dao, OfflineSyncStore.keyGlobalTracker("all", 1), body)
            }

        // A blank slug, or "all", would repeat the request just above under the same key, so both
        // are skipped.
        if (activeClassSlug.isNotBlank() && activeClassSlug != "all") {
            runCatching {
                api.getGlobalTrackerDashboard(classSlug = activeClassSlug, zone = null, page = 1)
            }.getOrNull()
                ?.takeIf { it.isSuccessful && it.body() != null }
                ?.body()
                ?.let { body ->
                    OfflineSyncStore.saveCache(
                        dao,
                        OfflineSyncStore.keyGlobalTracker(activeClassSlug, 1),
                        body
                    )
                }
        }

        runCatching {
            // As with top scorers, any non-throwing result is saved under the fixed key.
            api.getLiveExamCorrections()
        }.onSuccess { response ->
            OfflineSyncStore.saveCache(dao, "live_exam_corrections", response)
        }

        runCatching {
            api.getPdfLibrary()
        }.getOrNull()?.takeIf { it.isSuccessful && it.body() != null }?.body()?.let { body ->
            OfflineSyncStore.saveCache(dao, "pdf_library_list", body)
        }

        val token = authToken
        // A blank token skips every step below, including flushing pending actions.
        if (token.isBlank()) {
            return
        }

        // This call is not wrapped in runCatching, so an exception here leaves warm and skips all
        // fetches after it.
        OfflineSyncStore.flushPendingActions(dao, api, token)

        runCatching {
            api.getTrackerDashboard()
        }.getOrNull()?.takeIf { it.isSuccessful && it.body() != null }?.body()?.let { body ->
            OfflineSyncStore.saveCache(dao, "tracker_dashboard", body)
        }

        runCatching {
            api.getTrackerLeaderboards()
        }.getOrNull()?.takeIf { it.isSuccessful && it.body() != null }?.body()?.let { body ->
            OfflineSyncStore.saveCache(dao, "tracker_leaderboards", body)
        }

        runCatching {
            api.getParentDetailedSummary()
        }.getOrNull()?.takeIf { it.isSuccessful && it.body() != null }?.body()?.let { body ->
            OfflineSyncStore.saveCache(dao, "tracker_parent_summary", body)
        }

        runCatching {
            // An empty mistakes list writes nothing.
            api.getLiveExamMistakes()
        }.getOrNull()?.takeIf { it.isSuccessful && it.body() != null }?.body()?.let { body ->
            if (body.mistakes.isNotEmpty()) {
                // Every card in the batch gets the same timestamp.
                val now = System.currentTimeMillis()
                // The key comes from the question id, for example 42 gives "live_exam_42", so
                // warming again replaces the same row and resets mastered to false. The label uses
                // examTopic and falls back to subjectName when examTopic is blank.
                dao.upsertMistakeCards(
                    body.mistakes.map { item ->
                        MistakeCardEntity(
                            cardKey = "live_exam_${item.questionId}",
                            sourceType = "live_exam",
                            sourceLabel = "লাইভ এক্সাম • ${item.examTopic.ifBlank { item.subjectName }}",
                            subjectId = item.subjectId,
                            chapterId = 0,
                            questionHtml = item.question.orEmpty(),
                            answer1 = item.answer1.orEmpty(),
                            answer2 = item.answer2.orEmpty(),
                            answer3 = item.answer3.orEmpty(),
                            answer4 = item.answer4.orEmpty(),
                            correctAnswer = item.correctAnswer,
                            explanationHtml = item.explanation,
                            lastWrongAnswer = item.selectedAnswer,
                            mastered = false,
                            updatedAtMs = now
                        )
                    }
                )
            }
        }
    }
}

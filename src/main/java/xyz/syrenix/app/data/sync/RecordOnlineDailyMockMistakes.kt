/*
 * Stores mistake cards for daily mock questions that arrive already marked wrong. It makes no
 * comparison with the correct answer, so every item becomes a card.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.MistakeCardEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.TrackerMockWrongQuestionDto

internal suspend fun T20Dao.recordOnlineDailyMockMistakes(
  wrongQuestions: List<TrackerMockWrongQuestionDto>,
  taskTitle: String,
) {
  // The early return avoids both the timestamp and an empty upsert.
  if (wrongQuestions.isEmpty()) return
  val now = System.currentTimeMillis()
  // When an option fails to normalize, the raw server value is stored instead.
  val mistakes = wrongQuestions.map { item ->
    MistakeCardEntity(
      cardKey = "daily_mock_${item.id}",
      sourceType = "daily_mock",
      sourceLabel = "ডেইলি মক টেস্ট • $taskTitle",
      subjectId = 0,
      chapterId = item.chapterId,
      questionHtml = item.question ?: "",
      answer1 = item.answer1 ?: "",
      answer2 = item.answer2 ?: "",
      answer3 = item.answer3 ?: "",
      answer4 = item.answer4 ?: "",
      correctAnswer = OfflineSyncStore.normalizeOptionKey(item.correctAnswer) ?: item.correctAnswer,
      explanationHtml = item.explanation,
      lastWrongAnswer = OfflineSyncStore.normalizeOptionKey(item.selectedAnswer) ?: item.selectedAnswer,
      mastered = false,
      updatedAtMs = now,
    )
  }
  upsertMistakeCards(mistakes)
}

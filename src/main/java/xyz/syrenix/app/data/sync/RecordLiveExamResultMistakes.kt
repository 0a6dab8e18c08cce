/*
 * Turns live exam answers into mistake cards. Each question whose selected and correct options
 * normalize to different keys becomes one card, and all the cards are upserted in one batch.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.MistakeCardEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.LiveExamResultQuestionDto

internal suspend fun T20Dao.recordLiveExamResultMistakes(
  questions: List<LiveExamResultQuestionDto>,
  examTopic: String,
  subjectId: Int,
) {
  // All cards written in one call share this timestamp.
  val now = System.currentTimeMillis()
  val mistakes = questions.mapNotNull { item ->
    val selected = OfflineSyncStore.normalizeOptionKey(item.selectedAnswer)
    val correct = OfflineSyncStore.normalizeOptionKey(item.correctAnswer)
    // A null key after normalizing means the question was unanswered or its option could not be
    // read, so it is skipped rather than counted wrong.
    if (selected == null || correct == null || selected == correct) return@mapNotNull null
    // The key comes from the question id alone, so id 42 always gives live_exam_42.
    MistakeCardEntity(
      cardKey = "live_exam_${item.id}",
      sourceType = "live_exam",
      sourceLabel = "লাইভ এক্সাম • $examTopic",
      subjectId = subjectId,
      chapterId = 0,
      questionHtml = item.question ?: "",
      answer1 = item.answer1 ?: "",
      answer2 = item.answer2 ?: "",
      answer3 = item.answer3 ?: "",
      answer4 = item.answer4 ?: "",
      correctAnswer = correct,
      explanationHtml = item.explanation,
      lastWrongAnswer = selected,
      mastered = false,
      updatedAtMs = now,
    )
  }
  // Skips the DAO call when every question was right or skipped.
  if (mistakes.isNotEmpty()) {
    upsertMistakeCards(mistakes)
  }
}

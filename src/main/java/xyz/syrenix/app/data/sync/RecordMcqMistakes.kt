/*
 * Builds mistake cards for stored MCQ questions. Each question's answer is looked up by its id in
 * selectedAnswers and compared with the correct option after normalizing. The caller supplies the
 * source type and label, and all wrong answers are upserted together.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.MistakeCardEntity
import xyz.syrenix.app.data.local.T20Dao

internal suspend fun T20Dao.recordMcqMistakes(
  questions: List<McqQuestionEntity>,
  selectedAnswers: Map<Int, String>,
  sourceType: String,
  sourceLabel: String,
  subjectId: Int,
) {
  val now = System.currentTimeMillis()
  val mistakes = questions.mapNotNull { question ->
    val selected = OfflineSyncStore.normalizeOptionKey(selectedAnswers[question.id])
    val correct = OfflineSyncStore.normalizeOptionKey(question.correctAnswer)
    // A question id missing from selectedAnswers gives a null selection, so that question is
    // skipped as unanswered.
    if (selected == null || correct == null || selected == correct) return@mapNotNull null
    // The key joins the source type and id, so sourceType "quiz" with id 7 gives quiz_7. The same
    // question from two sources therefore gets two keys.
    MistakeCardEntity(
      cardKey = "${sourceType}_${question.id}",
      sourceType = sourceType,
      sourceLabel = sourceLabel,
      subjectId = subjectId,
      chapterId = question.chapterId,
      questionHtml = question.question,
      answer1 = question.answer1,
      answer2 = question.answer2,
      answer3 = question.answer3,
      answer4 = question.answer4,
      correctAnswer = correct,
      explanationHtml = question.explanation,
      lastWrongAnswer = selected,
      mastered = false,
      updatedAtMs = now,
    )
  }
  // No upsert is made when nothing was wrong.
  if (mistakes.isNotEmpty()) {
    upsertMistakeCards(mistakes)
  }
}

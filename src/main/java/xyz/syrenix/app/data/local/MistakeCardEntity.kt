/*
 * Room entity storing one wrong-answer card per row, holding the question and answers, the last
 * wrong choice and a mastered flag.
 */
package xyz.syrenix.app.data.local

import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * Wrong-answer card kept for review.
 */
@Entity(
    tableName = "mistake_cards",
    indices = [Index("sourceType"), Index("subjectId"), Index("chapterId"), Index("mastered")]
)
/**
 * cardKey is the primary key, so no two cards share one, and updatedAtMs defaults to the
 * construction time in epoch milliseconds.
 */
data class MistakeCardEntity(
    @PrimaryKey val cardKey: String,
    val sourceType: String,
    val sourceLabel: String,
    val subjectId: Int = 0,
    val chapterId: Int = 0,
    val questionHtml: String,
    val answer1: String,
    val answer2: String,
    val answer3: String,
    val answer4: String,
    val correctAnswer: String,
    val explanationHtml: String? = null,
    val lastWrongAnswer: String? = null,
    val mastered: Boolean = false,
    val updatedAtMs: Long = System.currentTimeMillis()
)

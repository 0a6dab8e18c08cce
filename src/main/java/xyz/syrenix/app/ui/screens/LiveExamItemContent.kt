package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import xyz.syrenix.app.data.remote.LiveExamQuestionDto

// Renders one live exam question; the picked option is stored in the session answers by question id.
@Suppress("unused")
internal val LiveExamItemContent =
    { items: List<LiveExamQuestionDto>, sessionAnswers: SnapshotStateMap<String, String> ->
        val content: @Composable LazyItemScope.(Int) -> Unit = { i ->
            val dto = items[i]
            val questionNumber = i + 1
            val q = dto.question.orEmpty()
            val opts =
                listOf(
                    "1" to dto.answer1.orEmpty(),
                    "2" to dto.answer2.orEmpty(),
                    "3" to dto.answer3.orEmpty(),
                    "4" to dto.answer4.orEmpty(),
                )
            val ak = dto.id.toString()
            val sel = sessionAnswers[ak]
            val onPick = remember(dto) { { optionId: String -> sessionAnswers[dto.id.toString()] = optionId } }
            McqCardItem(
                questionNumber,
                q,
                opts,
                explanation = "",
                diagramUrl = null,
                selectedAnswer = sel,
                showCorrect = false,
                isSubmitted = false,
                onAnswerSelected = onPick,
            )
        }
        content
    }

/*
 * Wraps a list of model test question DTOs with a total count.
 */
package xyz.syrenix.app.data.remote

data class ModelTestQuestionsResponse(
    val total: Int = 0,
    val items: List<ModelTestQuestionDto> = emptyList()
)

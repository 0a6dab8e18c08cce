/*
 * One mock-test question with four nullable answer texts; a missing id stays 0.
 */
package xyz.syrenix.app.data.remote

data class TrackerMockQuestionDto(
    val id: Int = 0,
    val question: String? = null,
    val answer1: String? = null,
    val answer2: String? = null,
    val answer3: String? = null,
    val answer4: String? = null,
)

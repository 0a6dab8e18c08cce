/*
 * Holds one weak-subject summary entry, with every field defaulting to zero or empty.
 */
package xyz.syrenix.app.data.remote

data class ParentSummaryWeakSubjectDto(
    val id: Int = 0,
    val name: String = "",
    val prediction: Double = 0.0,
    val missed: Int = 0,
    val achieved: Int = 0,
)

/*
 * Enumerates the destinations inside Live Exams as a closed set of variants, each carrying only
 * the data its view needs, so a `when` over it can cover every case without an else branch.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.LiveExamEntity
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.data.remote.LiveExamResultResponse

/** Sub-views within Live Exams. */
sealed class LiveExamSubView {
    /**
     * Main and Corrections take no arguments, so each is a single shared instance.
     */
    data object Main : LiveExamSubView()
    data class Syllabus(val subject: SubjectEntity) : LiveExamSubView()
    data class Routine(val subject: SubjectEntity) : LiveExamSubView()
    data class Archive(val subject: SubjectEntity) : LiveExamSubView()
    data class Favourites(val subject: SubjectEntity) : LiveExamSubView()
    data class SubjectMerit(val subject: SubjectEntity) : LiveExamSubView()
    data class ExamBriefing(val exam: LiveExamEntity, val subjectName: String) : LiveExamSubView()
    /**
     * Preloaded defaults to null, so a result view can be built from slug and topic alone.
     */
    data class ExamResult(val slug: String, val topic: String, val preloaded: LiveExamResultResponse? = null) : LiveExamSubView()
    data class CorrectionDetail(val postId: Int) : LiveExamSubView()
    data object Corrections : LiveExamSubView()
}

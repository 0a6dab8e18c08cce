package xyz.syrenix.app.ui.screens

/** The bottom sheets of the study tracker's tools; NONE means no sheet is open. */
enum class ActiveToolSheet {
    NONE,
    FOCUS_TIMER,
    AI_COACH,
    DISTRACTION,
    FREEZE_PASS,
    NEW_PLAN,
    PARENT_VIEW,
    SCHOOL_EXAM,
}

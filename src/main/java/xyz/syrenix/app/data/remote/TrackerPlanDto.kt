/*
 * Holds a study-tracker plan decoded from JSON. Gson maps snake_case keys onto the properties
 * through SerializedName, and matches id, title and zone by their own names. The plan gathers the
 * exam target, the displayed prediction with its floor and ceiling, cycle and streak status,
 * verified minutes, freeze counts and parent portal details into one immutable value.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson uses it, so
 * a key missing from the JSON leaves that field at its default, for example freezesMax 2 or
 * displayedPrediction 40.0. Only parentName and parentPhone are nullable.
 */
data class TrackerPlanDto(
    val id: Int = 0,
    val title: String = "",
    @SerializedName("exam_date") val examDate: String = "",
    @SerializedName("days_until_exam") val daysUntilExam: Int = 0,
    @SerializedName("daily_study_minutes_target") val dailyStudyMinutesTarget: Int = 120,
    @SerializedName("cq_mode") val cqMode: String = "rubric",

    // --- The Prediction ---
    @SerializedName("displayed_prediction") val displayedPrediction: Double = 40.0,
    @SerializedName("prediction_ceiling") val predictionCeiling: Double = 85.0,
    @SerializedName("prediction_floor") val predictionFloor: Double = 20.0,
    val zone: String = "yellow",

    // --- Engine status ---
    @SerializedName("current_cycle_number") val currentCycleNumber: Int = 1,
    @SerializedName("cycle_locked") val cycleLocked: Boolean = false,
    @SerializedName("fast_track_enabled") val fastTrackEnabled: Boolean = false,
    @SerializedName("streak_days") val streakDays: Int = 0,
    @SerializedName("streak_bonus_active") val streakBonusActive: Boolean = false,
    @SerializedName("backlog_days_count") val backlogDaysCount: Int = 0,
    @SerializedName("total_penalty_deducted") val totalPenaltyDeducted: Double = 0.0,
    @SerializedName("penalty_recovered") val penaltyRecovered: Double = 0.0,

    @SerializedName("exam_collision_warning") val examCollisionWarning: Boolean = false,

    // --- Time ---
    @SerializedName("today_verified_minutes") val todayVerifiedMinutes: Int = 0,
    @SerializedName("total_verified_minutes") val totalVerifiedMinutes: Int = 0,

    // --- Freeze ---
    @SerializedName("freezes_used") val freezesUsed: Int = 0,
    @SerializedName("freezes_max") val freezesMax: Int = 2,

    // --- Parent portal ---
    @SerializedName("parent_portal_url") val parentPortalUrl: String = "",
    @SerializedName("parent_pin") val parentPin: String = "",
    @SerializedName("parent_name") val parentName: String? = null,
    @SerializedName("parent_phone") val parentPhone: String? = null
)

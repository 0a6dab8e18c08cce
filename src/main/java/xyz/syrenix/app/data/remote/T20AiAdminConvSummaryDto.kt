/*
 * Gson fills one conversation summary from snake_case JSON keys; since every parameter has a
 * default, keys missing from the payload come through as zero, false or an empty string.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * className, subjectName, assignedAdminId and lastMessageAt are nullable, so their absence stays
 * visible as null rather than a default.
 */
data class T20AiAdminConvSummaryDto(
    val id: Int = 0,
    @SerializedName("student_id") val studentId: Int = 0,
    @SerializedName("student_name") val studentName: String = "",
    @SerializedName("student_email") val studentEmail: String = "",
    @SerializedName("class_name") val className: String? = null,
    @SerializedName("subject_name") val subjectName: String? = null,
    @SerializedName("assigned_admin_id") val assignedAdminId: Int? = null,
    @SerializedName("assigned_admin_name") val assignedAdminName: String = "",
    @SerializedName("pending_approvals_count") val pendingApprovalsCount: Int = 0,
    @SerializedName("unread_for_admin") val unreadForAdmin: Int = 0,
    @SerializedName("last_preview") val lastPreview: String = "",
    @SerializedName("last_message_at") val lastMessageAt: String? = null,
    @SerializedName("public_code") val publicCode: String = "",
    @SerializedName("is_hidden") val isHidden: Boolean = false,
)

/*
 * Declares the Retrofit endpoints the app calls: content sync by class slug, the T20 AI chat for
 * students and admins, auth, the study tracker, live exams, referrals and a PDF library. All
 * endpoint paths resolve against one base URL. Callers get an implementation only through create.
 * It builds an OkHttp client whose interceptor adds a JSON Accept header to every request, and a
 * Bearer Authorization header when the supplied token is not blank. Methods that return
 * Response<T> let the caller read the HTTP status and error body. Suspend methods that return a
 * bare DTO throw Retrofit's HttpException on any non-2xx status, so callers must catch it.
 */
package xyz.syrenix.app.data.remote

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface T20ApiService {

    @GET("sync/structure")
    suspend fun getStructure(@Query("class_slug") classSlug: String): StructureResponse

    /**
     * per_page defaults to 500, so callers that pass only the slug ask for pages of 500 entries.
     */
    @GET("sync/manifest")
    suspend fun getManifest(
        @Query("class_slug") classSlug: String,
        @Query("per_page") perPage: Int = 500
    ): ManifestResponse

    /**
     * Paging is by page number, with the caller supplying each page. When since is null, Retrofit
     * leaves the parameter out of the URL instead of sending an empty value.
     */
    @GET("sync/mcqs")
    suspend fun getMcqs(
        @Query("class_slug") classSlug: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 500,
        @Query("since") since: String? = null
    ): PaginatedMcqResponse

    @GET("sync/notes")
    suspend fun getNotes(@Query("class_slug") classSlug: String): NotesResponse

    @GET("sync/model-test-questions")
    suspend fun getModelTestQuestions(@Query("class_slug") classSlug: String): ModelTestQuestionsResponse

    /**
     * Pages work as in getMcqs but with no since filter, so each page is requested in full every
     * time.
     */
    @GET("sync/question-bank-questions")
    suspend fun getQuestionBankQuestions(
        @Query("class_slug") classSlug: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 500
    ): PaginatedQbResponse

    @GET("classes")
    suspend fun getClasses(): ClassesResponse

    /**
     * Either filter may be null; a null query value is omitted, so with both null the request goes
     * to t20-ai/chat with no query string.
     */
    @GET("t20-ai/chat")
    suspend fun getT20AiChat(
        @Query("video_id") videoId: Int? = null,
        @Query("subject_id") subjectId: Int? = null,
    ): Response<T20AiChatResponse>

    @Multipart
    @POST("t20-ai/messages")
    suspend fun sendT20AiStudentMessage(
        @Part("body") body: RequestBody? = null,
        @Part voice: MultipartBody.Part? = null,
        @Part("voice_duration_sec") voiceDurationSec: RequestBody? = null,
        @Part attachment: MultipartBody.Part? = null,
        @Part("video_id") videoId: RequestBody? = null,
        @Part("video_timestamp_sec") videoTimestampSec: RequestBody? = null,
        @Part("subject_id") subjectId: RequestBody? = null,
        @Part("chapter_id") chapterId: RequestBody? = null,
    ): Response<T20AiSendResponse>

    /**
     * filter is sent as a query value and defaults to all.
     */
    @GET("t20-ai/admin/conversations")
    suspend fun getT20AiAdminConversations(
        @Query("filter") filter: String = "all",
    ): Response<T20AiAdminConversationsResponse>

    @GET("t20-ai/admin/conversations/{id}")
    suspend fun getT20AiAdminConversationDetail(
        @Path("id") conversationId: Int,
    ): Response<T20AiAdminDetailResponse>

    /**
     * Takes the same optional parts as the student send, with the conversation chosen by the path
     * id instead of video or subject fields.
     */
    @Multipart
    @POST("t20-ai/admin/conversations/{id}/reply")
    suspend fun sendT20AiAdminReply(
        @Path("id") conversationId: Int,
        @Part("body") body: RequestBody? = null,
        @Part voice: MultipartBody.Part? = null,
        @Part("voice_duration_sec") voiceDurationSec: RequestBody? = null,
        @Part attachment: MultipartBody.Part? = null,
    ): Response<T20AiAdminReplyResponse>

    /**
     * Shares its path with approveT20AiDraft but sends multipart form data, the only approve
     * variant that can carry an attachment part.
     */
    @Multipart
    @POST("t20-ai/admin/messages/{id}/approve")
    suspend fun approveT20AiDraftMultipart(
        @Path("id") messageId: Int,
        @Part("body") body: RequestBody? = null,
        @Part("correction_note") correctionNote: RequestBody? = null,
        @Part attachment: MultipartBody.Part? = null,
    ): Response<T20AiApproveResponse>

    /**
     * Same endpoint as the multipart approve, with the fields sent as a Gson-encoded JSON body
     * instead.
     */
    @POST("t20-ai/admin/messages/{id}/approve")
    suspend fun approveT20AiDraft(
        @Path("id") messageId: Int,
        @Body body: T20AiApproveRequest,
    ): Response<T20AiApproveResponse>

    /**
     * Sends a POST with no body; the message id in the path is the only input.
     */
    @POST("t20-ai/admin/messages/{id}/reject")
    suspend fun rejectT20AiDraft(
        @Path("id") messageId: Int,
    ): Response<T20AiApproveResponse>

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    /**
     * Gson decodes the reply into an untyped map, so callers get only the HTTP status and raw
     * keys.
     */
    @POST("auth/logout")
    suspend fun logout(): Response<Map<String, Any>>

    @GET("auth/me")
    suspend fun getMe(): Response<AuthMeResponse>

    @GET("tracker/dashboard")
    suspend fun getTrackerDashboard(): Response<TrackerDashboardResponse>

    @POST("tracker/plan")
    suspend fun createTrackerPlan(@Body body: TrackerCreatePlanRequest): Response<TrackerDashboardResponse>

    @POST("tracker/fast-track")
    suspend fun toggleTrackerFastTrack(): Response<TrackerSimpleResponse>

    @POST("tracker/parent-settings")
    suspend fun updateTrackerParentSettings(@Body body: TrackerParentSettingsRequest): Response<TrackerSimpleResponse>

    @GET("tracker/parent-summary")
    suspend fun getParentDetailedSummary(): Response<ParentDetailedSummaryResponse>

    @POST("tracker/freeze")
    suspend fun requestTrackerFreeze(@Body body: TrackerFreezeRequest): Response<TrackerSimpleResponse>

    @POST("tracker/focus/complete")
    suspend fun completeTrackerFocus(@Body body: TrackerFocusRequest): Response<TrackerSimpleResponse>

    @POST("tracker/distraction")
    suspend fun logTrackerDistraction(@Body body: TrackerDistractionRequest): Response<TrackerSimpleResponse>

    @POST("tracker/app-usage/sync")
    suspend fun syncAppUsage(@Body body: AppUsageSyncRequest): Response<AppUsageSyncResponse>

    @GET("tracker/app-usage/summary")
    suspend fun getAppUsageSummary(): Response<AppUsageSummaryResponse>

    /**
     * refresh is sent as an integer query value, 0 by default.
     */
    @GET("tracker/ai-recovery")
    suspend fun getTrackerAiRecovery(@Query("refresh") refresh: Int = 0): Response<TrackerAiRecoveryResponse>

    @POST("tracker/task/{taskId}/progress")
    suspend fun updateTrackerTaskProgress(
        @Path("taskId") taskId: Int,
        @Body body: TrackerTaskProgressRequest
    ): Response<TrackerSimpleResponse>

    @POST("tracker/task/{taskId}/mock/start")
    suspend fun startTrackerMock(@Path("taskId") taskId: Int): Response<TrackerMockStartResponse>

    /**
     * Keyed by an attempt id in the path, unlike the start call, which is keyed by the task id.
     */
    @POST("tracker/mock/{attemptId}/submit")
    suspend fun submitTrackerMock(
        @Path("attemptId") attemptId: Int,
        @Body body: TrackerMockSubmitRequest
    ): Response<TrackerMockSubmitResponse>

    /**
     * Keyed by the task id with no attempt id, so it does not depend on a prior startTrackerMock
     * call.
     */
    @POST("tracker/task/{taskId}/mock/offline-submit")
    suspend fun submitOfflineTrackerMock(
        @Path("taskId") taskId: Int,
        @Body body: TrackerOfflineMockSubmitRequest
    ): Response<TrackerSimpleResponse>

    @GET("tracker/leaderboards")
    suspend fun getTrackerLeaderboards(): Response<TrackerLeaderboardsResponse>

    @POST("tracker/video-chapter-exam")
    suspend fun submitVideoChapterExam(@Body body: VideoChapterExamSubmitRequest): Response<VideoChapterExamSubmitResponse>

    @POST("tracker/school-exam")
    suspend fun storeTrackerSchoolExam(@Body body: TrackerSchoolExamRequest): Response<TrackerSimpleResponse>

    @GET("videos/{videoId}/playback")
    suspend fun getVideoPlayback(@Path("videoId") videoId: Int): Response<VideoPlaybackResponse>

    /**
     * Like the other live-exam reads that return a bare DTO, this throws on a non-2xx status
     * instead of returning it.
     */
    @GET("live-exams/subject/{slug}/routine")
    suspend fun getLiveExamRoutine(@Path("slug") slug: String): LiveExamRoutineResponse

    @GET("live-exams/subject/{slug}/archive")
    suspend fun getLiveExamArchive(@Path("slug") slug: String): LiveExamArchiveResponse

    @GET("live-exams/subject/{slug}/syllabus")
    suspend fun getLiveExamSyllabus(@Path("slug") slug: String): LiveExamSyllabusResponse

    @POST("live-exams/{slug}/start")
    suspend fun startLiveExam(@Path("slug") slug: String): Response<LiveExamStartResponse>

    @POST("live-exams/{slug}/submit")
    suspend fun submitLiveExam(
        @Path("slug") slug: String,
        @Body body: LiveExamSubmitRequest
    ): Response<LiveExamSubmitResponse>

    @GET("live-exams/{slug}/result")
    suspend fun getLiveExamResult(@Path("slug") slug: String): Response<LiveExamResultResponse>

    @GET("live-exams/{slug}/merit-list")
    suspend fun getMeritList(@Path("slug") slug: String): MeritListResponse

    /**
     * The period query defaults to weekly, while getTopScorers puts its period in the path and
     * defaults to daily.
     */
    @GET("live-exams/subject/{slug}/merit-list")
    suspend fun getSubjectMeritList(@Path("slug") slug: String, @Query("period") period: String = "weekly"): SubjectMeritListResponse

    @GET("top-scorers/{period}")
    suspend fun getTopScorers(@Path("period") period: String = "daily"): TopScorersResponse

    @GET("live-exams/corrections")
    suspend fun getLiveExamCorrections(): CorrectionPostsListResponse

    @GET("live-exams/corrections/{postId}")
    suspend fun getLiveExamCorrectionDetail(@Path("postId") postId: Int): CorrectionPostDetailResponse

    @POST("live-exams/{slug}/retake/start")
    suspend fun startLiveExamRetake(@Path("slug") slug: String): Response<LiveExamStartResponse>

    /**
     * Unlike submitLiveExam, the retake submit decodes its reply as a LiveExamResultResponse.
     */
    @POST("live-exams/{slug}/retake/submit")
    suspend fun submitLiveExamRetake(
        @Path("slug") slug: String,
        @Body body: LiveExamSubmitRequest
    ): Response<LiveExamResultResponse>

    /**
     * A null class slug is omitted from the query.
     */
    @GET("notifications")
    suspend fun getNotifications(@Query("class_slug") classSlug: String? = null): AppNotificationsResponse

    @GET("live-exams/subject/{slug}/favourites")
    suspend fun getLiveExamFavourites(@Path("slug") slug: String): Response<LiveExamFavouritesResponse>

    @POST("live-exams/subject/{slug}/favourites/toggle")
    suspend fun toggleLiveExamFavourite(@Path("slug") slug: String, @Body body: FavouriteToggleRequest): Response<FavouriteToggleResponse>

    @GET("live-exams/my-mistakes")
    suspend fun getLiveExamMistakes(): Response<LiveExamMistakesResponse>

    @GET("referral/info")
    suspend fun getReferralInfo(): Response<ReferralSummaryResponse>

    @POST("referral/apply")
    suspend fun applyReferralCode(@Body body: ReferralApplyRequest): Response<ReferralApplyResponse>

    /**
     * Both filters are optional and dropped from the URL when null.
     */
    @GET("pdf-library")
    suspend fun getPdfLibrary(
        @Query("academic_class_id") classId: Int? = null,
        @Query("subject_id") subjectId: Int? = null
    ): Response<PdfLibraryResponse>

    @Streaming
    @GET("pdf-library/{id}/download")
    suspend fun downloadPdfBook(@Path("id") pdfId: Int): Response<ResponseBody>

    /**
     * Defaults send class_slug=all and page=1, and zone is left out when null.
     */
    @GET("tracker/global-dashboard")
    suspend fun getGlobalTrackerDashboard(
        @Query("class_slug") classSlug: String = "all",
        @Query("zone") zone: String? = null,
        @Query("page") page: Int = 1
    ): Response<GlobalTrackerDashboardResponse>

    companion object {
        // tokenProvider is called on every request, so a token saved or cleared after the service
        // is built takes effect on the next call without rebuilding it.
        fun create(tokenProvider: () -> String): T20ApiService {
            val authInterceptor = Interceptor { chain ->
                val requestBuilder = chain.request().newBuilder()
                    .header("Accept", "application/json")
                // The lambda runs on OkHttp's calling thread for each request, so it must not
                // block for long.
                val token = tokenProvider()
                // A blank token sends no Authorization header, so signed-out requests go out
                // without credentials rather than with an empty Bearer value. header replaces any
                // value already set on the request.
                if (token.isNotBlank()) {
                    requestBuilder.header("Authorization", "Bearer $token")
                }
                // The rebuilt request carries the original method, URL and body plus the added
                // headers.
                chain.proceed(requestBuilder.build())
            }

            // These timeouts apply to every endpoint. The read and write limits bound each single
            // socket read or write, not the whole call, so a long streamed download can run well
            // past 45 seconds.
            val client = OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            // The system property syrenix.apiBaseUrl, when set, points the app at another server.
            // Retrofit rejects a base URL that does not end in a slash. Endpoint paths here have
            // no leading slash, so they resolve beneath the versioned prefix; a leading slash
            // would replace the whole path after the host.
            return Retrofit.Builder()
                .baseUrl(System.getProperty("syrenix.apiBaseUrl") ?: "https://quizapp.example/api/v1/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(T20ApiService::class.java)
        }
    }
}

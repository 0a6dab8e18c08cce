/*
 * Adds one lazy-list entry per tracker task and connects each card's callbacks to the API, the
 * encrypted video store and the local database. Each callback runs on the given coroutine scope
 * and reports back only through the caller's MutableState holders and the snackbar, so the calling
 * screen owns all of this state. isOnline is a plain Boolean captured when the list content is
 * built, so a click uses the connectivity seen at the last recomposition. The State parameters are
 * read when a lambda runs.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.video.EncryptedVideoStore

// One daily task card per tracker task.
internal fun LazyListScope.ItemContent(items: List<TrackerTaskDto>,
    plan: TrackerPlanDto,
    prefs: UserPrefsState,
    downloadedVideoIds: State<Set<Int>>,
    isOnline: Boolean,
    scope: CoroutineScope,
    api: T20ApiService,
    encryptedStore: EncryptedVideoStore,
    dao: T20Dao,
    context: Context,
    downloadProgressMap: State<Map<Int, Int>>,
    videoWatchMap: State<Map<Int, Int>>,
    loadingVideoId: MutableState<Int?>,
    activeVideo: MutableState<Any?>,
    snackbarHostState: SnackbarHostState,
    activeVideoExam: MutableState<Any?>,
    dashboard: MutableState<Any?>,
    dashboardCachedAt: MutableState<Long>,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    localUsageSnap: MutableState<Any?>,
    activeMockStart: MutableState<Any?>,
    activeOfflineMockTask: MutableState<Any?>,
    key: ((Any?) -> Any)? = null) {
    // With no key function, null is passed so the lazy list keys entries by position; with one,
    // index 2 resolves to key(items[2]). The content type is always null, because ItemsDefaultKey
    // returns null for every item, so all cards share one reuse type.
    items(
        count = items.size,
        key = if (key != null) ItemKeyProvider(key, items) else null,
        contentType = ItemContentTypeProvider(ItemsDefaultKey, items)
    ) { i ->
        val task = items[i]

        // Arguments are positional, so reordering the callbacks would bind them to the wrong card
        // actions or fail to compile. The State values read here subscribe the item, so the card
        // redraws when downloads, progress, watch data or loading change.
        CleanDailyTaskCard(
            task,
            plan.cqMode,
            downloadedVideoIds.value,
            downloadProgressMap.value,
            videoWatchMap.value,
            loadingVideoId.value,

            { video ->
                if (video.id in downloadedVideoIds.value) {
                    // Downloaded videos go straight to the player state with no network call;
                    // membership is checked against the set as it is at click time.
                    activeVideo.value = video
                } else if (!isOnline) {
                    // Offline and not downloaded: only a message is shown and nothing is loaded.
                    scope.launch {
                        showSnackbarMessage(snackbarHostState, "You are offline. Download this video to watch it offline.")
                    }
                } else {
                    scope.launch {
                        // Marks this video as loading before the fetch; the finally block clears
                        // it whether the fetch succeeds or throws.
                        loadingVideoId.value = video.id
                        try {
                            activeVideo.value = api.getVideoStream(video.id, task.id)
                        } catch (e: Exception) {
                            // If e.message is null, the text reads "Could not load video: null".
                            showSnackbarMessage(snackbarHostState, "Could not load video: ${e.message}")
                        } finally {
                            loadingVideoId.value = null
                        }
                    }
                }
            },

            { video ->
                scope.launch {
                    if (!isOnline) {
                        showSnackbarMessage(snackbarHostState, "Connect to the internet to download videos.")
                    } else {
                        try {
                            // The success message appears only if download returns without
                            // throwing; any exception becomes the failure snackbar instead.
                            encryptedStore.download(api, video)
                            showSnackbarMessage(snackbarHostState, "Video downloaded for offline viewing.")
                        } catch (e: Exception) {
                            showSnackbarMessage(snackbarHostState, "Download failed: ${e.message}")
                        }
                    }
                }
            },

            { video -> activeVideoExam.value = video to task },

            { msg -> scope.launch { showSnackbarMessage(snackbarHostState, msg) } },

            { status, minutesSpent, note ->
                scope.launch {
                    // Raising isLoading and clearing any old error first makes each attempt start
                    // from a clean state.
                    isLoading.value = true
                    errorMsg.value = null
                    try {
                        if (isOnline) {
                            api.updateTaskStatus(task.id, status, minutesSpent, note)
                            // The dashboard is fetched again after the update so it reflects the
                            // new status; the cache time is stamped only after that fetch
                            // succeeds.
                            val fresh = api.getTrackerDashboard()
                            dashboard.value = fresh
                            dashboardCachedAt.value = System.currentTimeMillis()
                            // The usage snapshot comes from the same fresh dashboard, so the two
                            // stay consistent.
                            localUsageSnap.value = fresh.studyUsage
                        } else {
                            // Queued locally and synced once the device is back online
                            dao.queueTaskStatus(task.id, status, minutesSpent, note)
                            showSnackbarMessage(snackbarHostState, "Saved offline. It will sync when you are online.")
                        }
                    } catch (e: Exception) {
                        // Failures from either branch, including the offline queue write, go to
                        // errorMsg rather than a snackbar, and finally lowers isLoading in every
                        // case.
                        errorMsg.value = e.message
                    } finally {
                        isLoading.value = false
                    }
                }
            },

            {
                scope.launch {
                    if (isOnline) {
                        // Only the online path toggles isLoading; the offline database lookup does
                        // not.
                        isLoading.value = true
                        try {
                            // On failure activeMockStart keeps its previous value and only the
                            // snackbar reports the error.
                            activeMockStart.value = api.startMockExam(task.id)
                        } catch (e: Exception) {
                            showSnackbarMessage(snackbarHostState, "Mock start failed: ${e.message}")
                        } finally {
                            isLoading.value = false
                        }
                    } else {
                        // Offline, the mock can only come from the database; a null result means
                        // it has no entry for this task.
                        val offlineTask = dao.getOfflineMockTask(task.id)
                        if (offlineTask != null) {
                            activeOfflineMockTask.value = offlineTask
                        } else {
                            showSnackbarMessage(snackbarHostState, "This mock test is not available offline.")
                        }
                    }
                }
            }
        )
    }
}

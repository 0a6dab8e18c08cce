package xyz.syrenix.app

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Database
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.sync.NetworkMonitor
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.notifications.NotificationPollWorker

/**
 * The Application the manifest names: creates the app-wide database, preferences, API client,
 * network monitor and sync repository once, initialises Firebase and WorkManager, and schedules the
 * notification poll.
 */
class SyreNixApp : Application(), Configuration.Provider {
    lateinit var prefs: UserPrefs
        private set
    lateinit var database: T20Database
        private set
    lateinit var api: T20ApiService
        private set
    lateinit var networkMonitor: NetworkMonitor
        private set
    lateinit var syncRepository: SyncRepository
        private set

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // The stored token, kept current so every request reads the latest sign-in.
    @Volatile
    private var authToken: String = ""

    override fun onCreate() {
        super.onCreate()
        prefs = UserPrefs(this)
        database = T20Database.getInstance(this)
        api = T20ApiService.create { authToken }
        networkMonitor = NetworkMonitor(this)
        syncRepository = SyncRepository(database, api, prefs, networkMonitor)
        appScope.launch { prefs.state.collect { authToken = it.authToken } }
        FirebaseApp.initializeApp(this)
        NotificationPollWorker.schedule(this)
    }

    // Library manifests are not merged, so WorkManager is initialised on demand from here.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}

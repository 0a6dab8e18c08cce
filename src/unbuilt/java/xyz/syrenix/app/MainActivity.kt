package xyz.syrenix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.StartupDownloadScreen
import xyz.syrenix.app.ui.theme.SyreNixTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val app = application as SyreNixApp

        handleAuthDeepLink(intent, app)

        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        )
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)

        setContent {
            val prefsState by app.prefs.state.collectAsState(UserPrefsState())
            val isOnline by app.networkMonitor.isOnline.collectAsState()
            val syncState by app.syncRepository.progress.collectAsState()
            val classes by app.database.dao().observeClasses().collectAsState(emptyList())
            val summary by app.database.dao().observeOfflineSummary()
                .collectAsState(
                    OfflineSummaryCounts(0, 0, 0, 0, 0, 0),
                )
            var prefsLoaded by remember { mutableStateOf(false) }

            // Wait until the stored preferences have been read before showing any screen
            LaunchedEffect(Unit) {
                app.prefs.current()
                prefsLoaded = true
            }
            LaunchedEffect(prefsLoaded, prefsState.onboardingDone, isOnline) {
                if (prefsLoaded && prefsState.onboardingDone && isOnline) {
                    app.syncRepository.backgroundDeltaSyncIfNeeded()
                }
            }

            SyreNixTheme(prefsState.themeMode, prefsState.fontScale) {
                if (!prefsLoaded) {
                    return@SyreNixTheme
                }
                if (!prefsState.onboardingDone) {
                    StartupDownloadScreen(
                        classes,
                        syncState,
                        app.syncRepository,
                        isOnline,
                        { },
                    )
                } else {
                    MainAppShell(
                        app,
                        prefsState,
                        summary,
                        syncState,
                        isOnline,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleAuthDeepLink(intent, application as SyreNixApp)
    }

    private fun handleAuthDeepLink(intent: Intent?, app: SyreNixApp) {
        val data = intent?.data ?: return
        if (data.scheme != "syrenix" || data.host != "auth") return
        val err = data.getQueryParameter("error")
        if (!err.isNullOrBlank()) {
            Toast.makeText(this, err, Toast.LENGTH_LONG).show()
            return
        }
        val token = data.getQueryParameter("token") ?: ""
        if (token.isBlank()) return
        val name = data.getQueryParameter("name").orEmpty().ifBlank { "শিক্ষার্থী" }
        val email = data.getQueryParameter("email").orEmpty()
        lifecycleScope.launch {
            app.prefs.setAuth(token, name, email)
        }
        Toast.makeText(this, "স্বাগতম, $name! লগইন সফল হয়েছে।", Toast.LENGTH_SHORT).show()
    }
}
